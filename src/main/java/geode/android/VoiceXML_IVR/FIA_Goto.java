/*
 * Carries out a VoiceXML goto element. processGoto takes the target from the first present of
 * next, nextitem, expr and expritem, and evaluates expr and expritem to strings. Document and form
 * targets go through processGoToNext, which restarts the main script, fetches a remote script
 * through processGotoItemURL, or queues a continue event for a local form named after '#'. Item
 * targets are looked up in the enclosing form and flagged for forced execution by processGotoItem,
 * so the form loop runs them next. A true result tells the caller to stop its current sequence,
 * and failures either exit the interpreter or raise error.badfetch or error.semantic through the
 * catch handlers.
 */
package geode.android.VoiceXML_IVR;

public class FIA_Goto
	{
	/**
	 * Records which attribute supplied the target, checked in the order next, nextitem, expr,
	 * expritem; NONE means none of them was present.
	 */
	private static final int NONE = 0;
	private static final int NEXT = 1;
	private static final int NEXTITEM = 2;
	private static final int EXPR = 3;
	private static final int EXPRITEM = 4;

	public static boolean processGoto(TagXML node, VXMLevent event)
		{
		// Stays false after a successful nextitem or expritem jump, because that jump only flags
		// the item and the caller must keep going to reach it.
		boolean bret = false;

		if(FIA.InfLoopPreventor())return(true);

		FIA.printProcessed(node,"Goto");

		String Sgoto = TagXML.getTagParameter(node,"next");
		// The first non-null attribute wins, so a tag carrying both next and nextitem is treated
		// as next.
		int TypeGoto = NEXT;
		if(Sgoto == null)
			{
			Sgoto = TagXML.getTagParameter(node,"nextitem");
			TypeGoto = NEXTITEM;
			if(Sgoto == null)
				{
				Sgoto = TagXML.getTagParameter(node,"expr");
				TypeGoto = EXPR;
				if(Sgoto == null)
					{
					Sgoto = TagXML.getTagParameter(node,"expritem");
					TypeGoto = EXPRITEM;
					if(Sgoto == null)
						{
						TypeGoto = NONE;
						}
					}
				}
			}

		switch(TypeGoto)
			{
			case NEXT :	   processGoToNext(Sgoto,node, event);
							   bret = true;
							   break;

			// nextitem names an element inside the form that encloses this goto; a missing form or
			// item ends the interpreter instead of raising an event.
			case NEXTITEM: TagXML form = FIA.findParentTypeForm(node);
							   if(form == null)
									{
									JUtilities.Log(1,"<processGoto> Error Internal can't find form");
									RunVXML.exit(RunVXML.REASON_FORM_NOT_EXIST);
									bret = true;
									break;
									}

								TagXML form_item = FIA.findNamedElementWithinForm(form,Sgoto);
								if(form_item == null)
									{
									JUtilities.Log(1,"<processGoto> Error Internal can't find form");
									RunVXML.exit(RunVXML.REASON_FORM_ITEM_NOT_EXIST);
									bret = true;
									break;
									}

								processGotoItem(form_item, event);
								break;

			// The expression must yield a non-null string, which is then handled exactly like a
			// next value; any other outcome exits the interpreter.
			case EXPR:  FIA_Value fiaVal = FIA_Expr.ExecuteExpr(node, Sgoto);
						if(fiaVal == null)
							{
							JUtilities.Log(1,"<processGoto> Error while executint expr=\"...\"");
							RunVXML.exit();
							bret = true;
							break;
							}
						if(fiaVal.type != FIA_Value.TYPE_STRING)
							{
							JUtilities.Log(1,"<processGoto> Error while executint expr=\"...\"");
							RunVXML.exit();
							bret = true;
							break;
							}
						Sgoto = fiaVal.s_value;
						if(Sgoto == null)
							{
							JUtilities.Log(1,"<processGoto> Error while executint expr=\"...\"");
							RunVXML.exit();
							bret = true;
							break;
							}
						processGoToNext(Sgoto,node, event);
						bret = true;
						break;


		   // Evaluated the same way as EXPR, but the resulting string is looked up as a form item
		   // name, as with nextitem.
		   case EXPRITEM: FIA_Value Val1 = FIA_Expr.ExecuteExpr(node, Sgoto);
						if(Val1 == null)
							{
							JUtilities.Log(1,"<processGoto> Error while executint expr=\"...\"");
							RunVXML.exit();
							bret = true;
							break;
							}
						if(Val1.type != FIA_Value.TYPE_STRING)
							{
							JUtilities.Log(1,"<processGoto> Error while executint expr=\"...\"");
							RunVXML.exit();
							bret = true;
							break;
							}
						Sgoto = Val1.s_value;
						if(Sgoto == null)
							{
							JUtilities.Log(1,"<processGoto> Error while executint expr=\"...\"");
							RunVXML.exit();
							bret = true;
							break;
							}

						TagXML Valform = FIA.findParentTypeForm(node);
						if(Valform == null)
							{
							JUtilities.Log(1,"<processGoto> Error Internal can't find form");
							RunVXML.exit(RunVXML.REASON_FORM_NOT_EXIST);
							bret = true;
							break;
							}

					TagXML Val_form_item = FIA.findNamedElementWithinForm(Valform,Sgoto);
						if(Val_form_item == null)
							{
							JUtilities.Log(1,"<processGoto> Error Internal can't find form");
							RunVXML.exit(RunVXML.REASON_FORM_ITEM_NOT_EXIST);
							bret = true;
							break;
							}

						processGotoItem(Val_form_item, event);
						break;


			case NONE :    JUtilities.Log(1,"<processGoto> no attributes next/nextitem/expr/expritem ...");
						   RunVXML.exit();
						   bret = true;
						   break;
			}

		return bret;
		}


	/**
	 * Returns true except when the badfetch catch handling for a missing local form returns
	 * otherwise.
	 */
	public static boolean processGoToNext(String Sgoto, TagXML node, VXMLevent event)
		{
		boolean bret = true;

		String form = null;
		String URI = null;

		// Splits "uri#form" at the first '#'. For "doc.vxml#f2" URI is "doc.vxml" and form is
		// "f2". For "#f2" URI stays null, and with no '#' URI is the whole target and form stays
		// null.
		int startNext = JUtilities.strstr(Sgoto,"#",0);
		if(startNext >= 0)form = Sgoto.substring(startNext+1);
		if(startNext > 0)URI = Sgoto.substring(0,startNext);
		if(startNext < 0)URI = Sgoto;

		//*********   URI ************
		if(	Sgoto.charAt(0) != '#')
			{
			//**************** if ref point to the whole script
			int startURI = JUtilities.strstr(Sgoto,"GeodeMain",0);
			// A target that begins with GeodeMain restarts the main script. For GeodeMain#menu the
			// start form becomes menu, and with no '#' it stays null.
			if( startURI == 0)
				{
				ScriptDescription desc = RunVXML.getMainScriptDescription();
				desc.toBeRunning = true;
				desc.startForm = form;
				}
			//**************** try to get script via URL
			else
				{
				// Any other document reference is resolved by processGotoItemURL, and bret stays
				// true whatever that call returns.
				processGotoItemURL(URI, form, node, event);
				}
			}

		//*********   local VoiceXML  ************
		else  //**** if # is declared
			{
			// For #f2 the form f2 is searched for starting from this node; when it is absent,
			// error.badfetch is thrown to the catch handlers and their result is returned.
			TagXML Next_form = FIA.FindStartForm(node, form);
			if(Next_form == null)
				{
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.badfetch");
				VXMLevent.addThrownEvents("error.badfetch");
				bret = FIA_Catch.processCatch(node, null);
				return(bret);
				}
			// The jump is not made here: the form id is kept in FIA.formID_toContinue and a
			// continue event with REASON_START_NEW_FORM is queued.
			FIA.formID_toContinue = form;
			RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_START_NEW_FORM, "");
			}
		return(bret);
		}


	/**
	 * Resolves a document URI to a script. It either reuses a description returned by
	 * getURIScriptDescription or fetches, parses and queues a new ScriptDescription. Returns true
	 * on success or on a null URI, otherwise the result of the catch handlers.
	 */
	public static boolean processGotoItemURL(String URI, String form, TagXML node, VXMLevent event)
		{
		boolean bret = false;

		if(URI == null)
			{
			JUtilities.Log(1,"processGotoItemURL: URI == null");
			bret = true;
			return(bret);
			}

		//********** 1. search for a maxage attribute
		String s_maxage    = TagXML.getTagParameter(node, "maxage");
		long i_maxage = FIAProperties.MAXAGE_DEFAULT;
		// maxage is read in seconds through extractSecValue. When a description comes back, the
		// script is only marked to run from form, and fetchtimeout is never read.
		if(s_maxage != null)i_maxage = (long)FIAProperties.extractSecValue(s_maxage, "maxage");
		ScriptDescription desc = RunVXML.getURIScriptDescription(URI,
														   i_maxage,
														   true);

		if(desc != null)
			{
			desc.toBeRunning = true;
			desc.startForm = form;
			return(true);
			}

		//********** 1. search for a fetchtimeout attribute
		String s_fetchtimeout    = TagXML.getTagParameter(node, "fetchtimeout");
		int i_fetchtimeout = FIAProperties.FETCHTIMEOUT_DEFAULT;
		if(s_fetchtimeout != null)i_fetchtimeout = FIAProperties.extractSecValue(s_fetchtimeout,"fetchtimeout");


		//**********  2. determine method of submition
		String s_method = TagXML.getTagParameter(node,"method");
		//********* 2.1 if nothing is declared then consider that it is a get
		if(s_method != null)
			{
			s_method = s_method.toLowerCase();
			// The method is matched without regard to case: POST becomes post, while get, put or
			// any other value becomes get.
			if(!s_method.equals("post"))s_method = "get";
			}
		else s_method = "get";


		//********* 3. search for a fetchaudio attribute
		String s_fetchaudio = TagXML.getTagParameter(node,"fetchaudio");

		//********* 4. If not a http then report an event badfetch
		String URICase = URI.toLowerCase();
		int startURI = JUtilities.strstr(URICase,"http",0);
		// Only URIs whose lowercase form starts with http or www are fetched; file:doc.vxml fails
		// both checks and raises error.badfetch.
		if(startURI != 0 &&  JUtilities.strstr(URICase,"www",0) != 0)  //******  if not a http
			{
			RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.badfetch");
			VXMLevent.addThrownEvents("error.badfetch");
			bret = FIA_Catch.processCatch(node, null);
			}

		else   //******* process URI Without searching into a cache
			{
			// fetchaudio plays while getURL runs and is stopped right after it, whether or not the
			// fetch succeeded.
			if(s_fetchaudio != null)Interpret.me.PlayAudioFromSD(s_fetchaudio, null, false);

			String XMLText = RGetURL.getURL(URI,
											null,
											i_fetchtimeout,
											s_method
											);

			if(s_fetchaudio != null)Interpret.me.StopPlayer();

			//********* 5. check if scipt was got succesfull
			if(XMLText == null)
				{
				RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.badfetch");
				VXMLevent.addThrownEvents("error.badfetch");
				bret = FIA_Catch.processCatch(node, null);
				}
			else
				{
				// A failed download raises error.badfetch, while text that does not load as a
				// script raises error.semantic.
				TagXML tree = ServiceVXML.LoadXMLScript(XMLText, true);
				if(tree == null)
					{
					RunVXML.addEvent(RunVXML.EVENT_FIA_CONTINUE, RunVXML.REASON_CATCH_INVOKE, "error.semantic");
					VXMLevent.addThrownEvents("error.semantic");
					bret = FIA_Catch.processCatch(node, null);
					}
				else
					{
					// The parsed tree is queued under its URI with form as its start form, rather
					// than being run here.
					ScriptDescription descr = new ScriptDescription(URI,form,tree);
					RunVXML.addScriptToQueue(descr);
					bret = true;
					}
				}
			}

		return(bret);
		}


	/**
	 * Flags node for forced execution before checking its type, so a rejected item carries the
	 * flag too. FIA_Form.ProcessForceExecution later cleans flagged fields, blocks and objects and
	 * dispatches them. Returns false for those three kinds, and exits and returns true for
	 * initial, record or any other tag.
	 */
	public static boolean processGotoItem(TagXML node, VXMLevent event)
		{
		boolean bret = false;

		node.vxml_data.force_execution = true;

		int mapped_name = VXMLconsistency.MapNameToNumber(node.tag);

		if(mapped_name == VXMLconsistency.VXML_block)
			{
			JUtilities.Log(4,"<processGotoItem> "+node.tag);
			}

		else if(mapped_name == VXMLconsistency.VXML_field)
			{
			JUtilities.Log(4,"<processGotoItem> "+node.tag);
			}

		else if(mapped_name == VXMLconsistency.VXML_object)
			{
			JUtilities.Log(4,"<processGotoItem> "+node.tag);
			}

		else if(mapped_name == VXMLconsistency.VXML_initial)
			{
			JUtilities.Log(1,"<processGoto> "+node.tag+" is not implemented");
			RunVXML.exit(RunVXML.REASON_NOT_IMPLEMENTED);
			bret = true;
			}

		else if(mapped_name == VXMLconsistency.VXML_record)
			{
			JUtilities.Log(1,"<processGoto> "+node.tag+" is not implemented");
			RunVXML.exit(RunVXML.REASON_NOT_IMPLEMENTED);
			bret = true;
			}

		else
			{
			JUtilities.Log(1,"<processGoto> "+node.tag+" is not - meaningful item to process");
			RunVXML.exit(RunVXML.REASON_FORM_ITEM_NOT_EXIST);
			bret = true;
			}

		return bret;
		}
	}
