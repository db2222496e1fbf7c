/*
 * Keeps a static list that pairs an expression string with a vector of FIA_Value units.
 * copyvExpression works on the units in place: forward true saves each unit's s_expression into
 * s_expressionCopy, and false restores it from there.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

class HashExpression {
	
	public static Vector vHashExpression = new Vector();
	private String sexpr;
	private Vector vUn;

	HashExpression(String sexpr_, Vector vUnits_){
		sexpr = new String(sexpr_);
		vUn = vUnits_; 
	}
	
	public static void init(){
		vHashExpression = new Vector();
	}
	

	 /**
	  * Searches the list in order, so if addvUnits stored a key twice the first entry wins.
	  * Returns the stored vector itself after restoring its expressions, or null when the key is
	  * absent.
	  */
	 public static Vector getvUnits(String sexpr_){
	 	
		for (int i = 0; i < vHashExpression.size(); i++) {
			HashExpression he = (HashExpression)vHashExpression.elementAt(i);
			if(he.sexpr.equals(sexpr_)){
				return copyvExpression(he.vUn, false);
			}
		}
		return null;
			
	 }
	 

	 public static Vector copyvExpression(Vector vUn, boolean forward){
		
		if(vUn == null){
			vUn = null;
		}
		else{
			
			Enumeration e = vUn.elements();
			 FIA_Value unit;
			while(e.hasMoreElements()){
				unit = (FIA_Value)e.nextElement();
			
				if(forward){
					
					if(unit.s_expression != null)
						unit.s_expressionCopy = new String(unit.s_expression);
				}
				else {
					if(unit.s_expressionCopy != null)
						unit.s_expression = new String(unit.s_expressionCopy);
					}
				}
			}
			return vUn;
		}
	
	public static void addvUnits(String sexpr_, Vector vUn_){
		HashExpression he = new HashExpression(sexpr_, vUn_);
		vHashExpression.addElement(he);
	}
	
	
}
