/* PLACEHOLDER (compile only): the issue that owns this class replaces it with the real one. */
package geode.android.VoiceXML_IVR;

import java.util.Vector;

public class TagXML
{
	String tag;
	Vector<TagXML> children = new Vector<TagXML>();
	TagXML parent;
	VXMLdata vxml_data = new VXMLdata();
	String value;

	public void addAttr(String name, String value) { }
	public void addChild(TagXML c) { }
	public void VXMLcleanNode() { vxml_data.clear(); }
	public void VXMLcleanNodeAndChildren() { VXMLcleanNode(); }
	public static String getTagParameter(TagXML node, String name) { return null; }
	public static String preloadXMLText(String s) { return null; }
	public static String replaceValuesWithTag(String s, String tag) { return s; }
	public static String cleanXMLText(String s, boolean b) { return s; }
	public static String ToFullXML(String s) { return s; }
	public static TagXML createXMLTree(String s, boolean b, TagXML parent) { return null; }
	public static TagXML removeTags(TagXML tree, String tag) { return tree; }
	public static void XMLTreeToLower(TagXML tree) { }
	public static void replaceGeodeTagWithValues(TagXML tree, String name) { }
}
