/*
 * Assigns integer codes to VoiceXML tag names and, for each code, a table of the tags allowed as
 * its parents and a table of the tags allowed as its children. MapNameToNumber turns a tag name
 * into a code without regard to case, and MapNumberToParents and MapNumberToChildren hand back the
 * shared static tables for a code. checkVXMLTree walks a TagXML tree depth-first with these
 * lookups and accepts it only when every tag is known and appears in its parent's children table,
 * skipping nodes flagged by IsSpecialTag. createLicenseKey, which is independent of the tables,
 * turns a user name, a level from 0 to 99 and an extra string into a fixed-length key by chaining
 * a running seed through LIC_SOURCE. Every member is static and the tables are public, non-final
 * arrays, so a change to any of them affects all later checks.
 */
package geode.android.VoiceXML_IVR;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Nothing here depends on an instance: the tables are class-level state shared by every caller in
 * the process.
 */
public class VXMLconsistency
{
	/**
	 * Alphabet indexed by createLicenseKey: positions 0-9 are digits, 10-35 lowercase letters,
	 * 36-45 digits again and 46-71 uppercase letters, 72 characters in all.
	 */
	public final static String LIC_SOURCE = "0123456789abcdefghijklmnopqrstuvwxyz0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	
	/**
	 * Codes start at 1 and leave gaps (44-49 and 70-79), so they are not array indexes, and -1 is
	 * reserved by MapNameToNumber for an unknown name. A new code needs a name in MapNameToNumber
	 * to be recognised at all, and a case in MapNumberToChildren before any child tag is accepted
	 * under it.
	 */
	final public static int VXML_assign=1;
	final public static int VXML_audio=2;
	final public static int VXML_block=3;
	final public static int VXML_catch=4;
	final public static int VXML_choice=5;
	final public static int VXML_clear=6;
	final public static int VXML_disconnect=7;
	final public static int VXML_else=8;
	final public static int VXML_elseif=9;
	final public static int VXML_enumerate=10;
	final public static int VXML_error=11;
	final public static int VXML_exit=12;	
	final public static int VXML_field=13;
	final public static int VXML_filled=14;
	final public static int VXML_form=15;
	final public static int VXML_goto=16;
	final public static int VXML_grammar=17;
	final public static int VXML_help=18;
	final public static int VXML_if=19;
	final public static int VXML_initial=20;
	final public static int VXML_link=21;
	final public static int VXML_log=22;
	final public static int VXML_menu=23;
	final public static int VXML_meta=24;
	final public static int VXML_metadata=25;
	final public static int VXML_noinput=26;
	final public static int VXML_nomatch=27;
	final public static int VXML_object=28;
	final public static int VXML_option=29;
	final public static int VXML_param=30;
	final public static int VXML_prompt=31;
	final public static int VXML_property=32;
	final public static int VXML_record=33;
	final public static int VXML_reprompt=34;
	final public static int VXML_return=35;
	final public static int VXML_script=36;
	final public static int VXML_subdialog=37;
	final public static int VXML_submit=38;
	final public static int VXML_throw=39;
	final public static int VXML_transfer=40;
	final public static int VXML_value=41;
	final public static int VXML_var=42;
	final public static int VXML_vxml=43;
	/**
	 * Codes 50-60 form the group that the tables nest inside prompt, audio, enumerate and one
	 * another. s and sentence have identical tables, and p and paragraph do too, except that
	 * P_CHILDREN also allows geode_tts.
	 */
	final public static int VXML_emphasis=50;
	final public static int VXML_prosody=51;
	final public static int VXML_sentence=52;
	final public static int VXML_s=53;
	final public static int VXML_paragraph=54;
	final public static int VXML_break=55;
	final public static int VXML_mark=56;
	final public static int VXML_say_as=57;
	final public static int VXML_voice=58;
	final public static int VXML_p=59;	
	final public static int VXML_phoneme=60;
	final public static int VXML_rethrow=61;
	final public static int VXML_send=62;
	final public static int VXML_data=63;
	final public static int VXML_foreach=64;
	final public static int VXML_lexicon=65;
	final public static int VXML_rule=66;
	
	/**
	 * MapNameToNumber tests these three names first. None of them has a case in
	 * MapNumberToChildren, so their children list is null and any non-special child under them is
	 * rejected. geode_separator and geode_catch appear in no children list, so they pass
	 * checkVXMLTree only when checked with a null parent_tag.
	 */
	final public static int VXML_geode_tts=67;
	final public static int VXML_geode_separator=68;
	final public static int VXML_geode_catch=69;
	
	/**
	 * The tables place these codes under rule and item. The name "one-of" maps to VXML_one_of.
	 */
	final public static int VXML_example=80;
	final public static int VXML_item=81;
	final public static int VXML_one_of=82;
	final public static int VXML_ruleref=83;
	final public static int VXML_tag=84;
	final public static int VXML_token=85;
	
	/**
	 * Each tag has a _PARENTS list of tags it may sit inside and a _CHILDREN list of tags it may
	 * contain, and null means no tags at all. Order inside a list has no effect because
	 * checkVXMLTree searches the list linearly, and a duplicate entry is harmless.
	 */
	public static int[] EXAMPLE_PARENTS = {VXML_rule};
	public static int[] EXAMPLE_CHILDREN =  null;	
	public static int[] ITEM_PARENTS = {VXML_rule, VXML_item, VXML_one_of};
	/**
	 * item may contain item and one-of, while one-of may contain only item, so every alternative
	 * inside a one-of has to be wrapped in an item and the nesting can go to any depth.
	 */
	public static int[] ITEM_CHILDREN =  {VXML_token, VXML_ruleref, VXML_item, VXML_one_of, VXML_tag};	
	public static int[] ONE_OF_PARENTS = {VXML_rule, VXML_item};
	public static int[] ONE_OF_CHILDREN =  {VXML_item};	
	public static int[] RULEREF_PARENTS = {VXML_rule, VXML_item};
	public static int[] RULEREF_CHILDREN =  null;	
	public static int[] TAG_PARENTS = {VXML_rule, VXML_item};
	public static int[] TAG_CHILDREN =  null;	
	public static int[] TOKEN_PARENTS = {VXML_rule, VXML_item};
	public static int[] TOKEN_CHILDREN =  null;	
	
	public static int[] FOR_PARENTS = {VXML_grammar};
	public static int[] FOR_CHILDREN =  {VXML_example, VXML_item, VXML_one_of, VXML_ruleref, VXML_tag, VXML_token};
	/**
	 * GRAMMAR_CHILDREN admits only lexicon, metadata and rule, so content such as item or token is
	 * accepted only beneath a rule.
	 */
	public static int[] RULE_PARENTS = {VXML_grammar};
	public static int[] RULE_CHILDREN =  {VXML_example, VXML_item, VXML_one_of, VXML_ruleref, VXML_tag, VXML_token};	
	public static int[] LEXICON_PARENTS = {VXML_grammar};
	public static int[] LEXICON_CHILDREN =  null;	
	
	/**
	 * foreach is in both its own parents list and its own children list, so loops may nest. Its
	 * children list has no catch, help or similar handlers.
	 */
	public static int[] FOREACH_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_foreach, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] FOREACH_CHILDREN =  {VXML_assign, VXML_audio, VXML_clear, VXML_data, VXML_disconnect, VXML_exit, VXML_foreach,
										VXML_goto,VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return,
										VXML_script, VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_value, VXML_var, VXML_geode_tts};
	public static int[] DATA_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_foreach, VXML_form, VXML_help, VXML_if, VXML_noinput, VXML_nomatch, VXML_vxml};
	public static int[] DATA_CHILDREN =  null;	
	public static int[] SEND_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] SEND_CHILDREN =  null;	
	public static int[] RETHROW_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] RETHROW_CHILDREN =  null;	
	
	/**
	 * With a null children list, checkVXMLTree rejects any non-special child tag placed under
	 * phoneme. The same holds for every other null _CHILDREN entry.
	 */
	public static int[] PHONEME_PARENTS = {VXML_audio, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_s, VXML_sentence, VXML_voice};
	public static int[] PHONEME_CHILDREN =  null;
	public static int[] P_PARENTS = {VXML_audio, VXML_choice, VXML_enumerate, VXML_prompt, VXML_prosody, VXML_voice};
	public static int[] P_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_phoneme, VXML_prosody, VXML_s, VXML_say_as, VXML_sentence, VXML_value, VXML_voice, VXML_geode_tts};
	public static int[] VOICE_PARENTS = {VXML_audio, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_s, VXML_sentence, VXML_voice};
	public static int[] VOICE_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_p, VXML_paragraph, VXML_phoneme, VXML_prosody, VXML_s, VXML_say_as, VXML_sentence, VXML_value, VXML_voice};
	public static int[] SAY_AS_PARENTS = {VXML_audio, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_s, VXML_sentence, VXML_voice};
	public static int[] SAY_AS_CHILDREN =  {VXML_value};
	public static int[] MARK_PARENTS = {VXML_audio, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_s, VXML_sentence, VXML_voice};
	public static int[] MARK_CHILDREN =  null;	
	public static int[] BREAK_PARENTS = {VXML_audio, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_s, VXML_sentence, VXML_voice};
	public static int[] BREAK_CHILDREN =  null;	
	public static int[] PARAGRAPH_PARENTS = {VXML_audio, VXML_choice, VXML_enumerate, VXML_prompt, VXML_prosody, VXML_voice};
	public static int[] PARAGRAPH_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_phoneme, VXML_prosody, VXML_s, VXML_say_as, VXML_sentence, VXML_value, VXML_voice};
	public static int[] S_PARENTS = {VXML_audio, VXML_choice, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_voice};
	public static int[] S_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_phoneme, VXML_prosody, VXML_say_as, VXML_value, VXML_voice};
	public static int[] SENTENCE_PARENTS = {VXML_audio, VXML_choice, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_voice};
	public static int[] SENTENCE_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_phoneme, VXML_prosody, VXML_say_as, VXML_value, VXML_voice};
	public static int[] PROSODY_PARENTS = {VXML_audio, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_s, VXML_sentence, VXML_voice};
	public static int[] PROSODY_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_p, VXML_paragraph, VXML_phoneme, VXML_prosody, VXML_s, VXML_say_as, VXML_sentence, VXML_value, VXML_voice};
	public static int[] EMPHASIS_PARENTS = {VXML_audio, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_s, VXML_sentence, VXML_voice};
	public static int[] EMPHASIS_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_phoneme, VXML_prosody, VXML_say_as, VXML_value, VXML_voice};
	
	/**
	 * vxml has no permitted parent, so MapNumberToParents returns null for it. That is the same
	 * result as for an unknown code, and a caller cannot tell the two apart from the result alone.
	 */
	public static int[] VXML_PARENTS = null;
	/**
	 * These are the only tags accepted directly under vxml. A prompt, for example, fails here and
	 * must sit inside form, menu, block or a handler instead.
	 */
	public static int[] VXML_CHILDREN =  {VXML_catch, VXML_data, VXML_error, VXML_form, VXML_help, VXML_link, VXML_menu, VXML_meta, VXML_metadata,
						  				VXML_noinput, VXML_nomatch, VXML_property, VXML_script, VXML_var};
	
	public static int[] VAR_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_form, VXML_help, VXML_if, VXML_noinput, VXML_nomatch, VXML_vxml};
	public static int[] VAR_CHILDREN =  null;	
	/**
	 * value has the widest parents list and takes no child tags, so it is always a leaf.
	 */
	public static int[] VALUE_PARENTS = {VXML_audio, VXML_block, VXML_catch, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_error, VXML_field, VXML_filled, VXML_help, VXML_if, VXML_initial, VXML_log, VXML_menu, VXML_noinput, VXML_nomatch, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_record, VXML_s, VXML_say_as, VXML_sentence, VXML_subdialog, VXML_transfer, VXML_voice};
	public static int[] VALUE_CHILDREN =  null;	
	public static int[] TRANSFER_PARENTS = {VXML_form};
	public static int[] TRANSFER_CHILDREN =  {VXML_audio, VXML_catch, VXML_enumerate, VXML_error, VXML_filled, VXML_grammar, VXML_help, VXML_noinput, VXML_nomatch, VXML_prompt, VXML_value, VXML_geode_tts};
	public static int[] THROW_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] THROW_CHILDREN =  null;	
	public static int[] SUBMIT_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] SUBMIT_CHILDREN =  null;
	public static int[] SUBDIALOG_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_form, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] SUBDIALOG_CHILDREN =  {VXML_audio, VXML_catch, VXML_enumerate, VXML_error, VXML_filled, VXML_help, VXML_noinput, VXML_nomatch, VXML_param, VXML_prompt, VXML_property, VXML_value, VXML_geode_tts};
	public static int[] SCRIPT_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_form, VXML_help, VXML_if, VXML_menu, VXML_noinput, VXML_nomatch, VXML_vxml};
	public static int[] SCRIPT_CHILDREN =  null;	
	public static int[] RETURN_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_help, VXML_noinput, VXML_nomatch, VXML_if, VXML_filled};
	public static int[] RETURN_CHILDREN =  null;
	public static int[] REPROMPT_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] REPROMPT_CHILDREN =  null;	
	public static int[] RECORD_PARENTS = {VXML_form};
	public static int[] RECORD_CHILDREN =  {VXML_audio, VXML_catch, VXML_enumerate, VXML_error, VXML_filled, VXML_grammar, VXML_help, VXML_noinput, VXML_nomatch, VXML_prompt, VXML_property, VXML_value, VXML_geode_tts};
	/**
	 * property may appear at document level, in form or menu, and in each input-style element
	 * listed here.
	 */
	public static int[] PROPERTY_PARENTS = {VXML_field, VXML_form, VXML_initial, VXML_menu, VXML_record, VXML_subdialog, VXML_transfer, VXML_vxml};
	public static int[] PROPERTY_CHILDREN =  null;	
	public static int[] PROMPT_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_field, VXML_filled, VXML_help, VXML_if, VXML_initial, VXML_menu, VXML_noinput, VXML_nomatch, VXML_record, VXML_transfer, VXML_subdialog, VXML_object};
	/**
	 * geode_tts is allowed inside prompt, so custom speech output can be mixed with the standard
	 * markup.
	 */
	public static int[] PROMPT_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_p, VXML_paragraph, VXML_prosody, VXML_s, VXML_say_as, VXML_sentence, VXML_value, VXML_voice, VXML_geode_tts};	
	/**
	 * param is in its own parents list and its own children list, so params may nest inside one
	 * another.
	 */
	public static int[] PARAM_PARENTS = {VXML_param, VXML_subdialog, VXML_object};
	public static int[] PARAM_CHILDREN =  {VXML_param};	
	public static int[] OPTION_PARENTS = {VXML_field};
	public static int[] OPTION_CHILDREN =  null;	
	public static int[] OBJECT_PARENTS = {VXML_form};
	public static int[] OBJECT_CHILDREN =  {VXML_param, VXML_prompt, VXML_geode_tts, VXML_value, VXML_audio, VXML_filled};
	public static int[] NOMATCH_PARENTS = {VXML_form, VXML_initial, VXML_menu, VXML_record, VXML_subdialog, VXML_transfer, VXML_vxml};
	/**
	 * These same 23 entries appear in NOINPUT, HELP, ERROR, CATCH and FILLED. BLOCK_CHILDREN holds
	 * the same set in another order, and IF_CHILDREN adds else and elseif. A tag added to one of
	 * these lists is therefore normally added to the others.
	 */
	public static int[] NOMATCH_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_foreach};
	public static int[] NOINPUT_PARENTS = {VXML_form, VXML_initial, VXML_menu, VXML_record, VXML_subdialog, VXML_transfer, VXML_vxml};
	public static int[] NOINPUT_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_foreach};
	public static int[] METADATA_PARENTS = {VXML_vxml, VXML_grammar};
	public static int[] METADATA_CHILDREN =  null;	
	public static int[] META_PARENTS = {VXML_vxml, VXML_grammar};
	public static int[] META_CHILDREN =  null;	
	public static int[] MENU_PARENTS = {VXML_vxml};
	public static int[] MENU_CHILDREN =  {VXML_audio, VXML_catch, VXML_choice, VXML_enumerate, VXML_error, VXML_help, VXML_noinput, VXML_nomatch,
										VXML_prompt, VXML_property, VXML_script, VXML_value, VXML_geode_tts};
	public static int[] LOG_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_if, VXML_help, VXML_noinput, VXML_nomatch};
	public static int[] LOG_CHILDREN =  {VXML_value};
	public static int[] LINK_PARENTS = {VXML_field, VXML_form, VXML_initial, VXML_vxml};
	public static int[] LINK_CHILDREN =  {VXML_grammar};
	public static int[] INITIAL_PARENTS = {VXML_form};
	public static int[] INITIAL_CHILDREN =  {VXML_audio, VXML_catch, VXML_enumerate, VXML_error, VXML_help, VXML_link, VXML_noinput, VXML_nomatch,
										VXML_prompt, VXML_property, VXML_value, VXML_geode_tts};
	public static int[] IF_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	/**
	 * else and elseif have null children lists, so the statements that follow them are siblings
	 * inside the enclosing if and not children of the else.
	 */
	public static int[] IF_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_else, VXML_elseif, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_foreach};
	public static int[] HELP_PARENTS = {VXML_field, VXML_form, VXML_initial, VXML_menu, VXML_record, VXML_subdialog, VXML_transfer, VXML_vxml};
	public static int[] HELP_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_foreach};
	/**
	 * Besides form, field, record and transfer, a grammar may sit inside choice and link, each of
	 * which takes grammar as its only child.
	 */
	public static int[] GRAMMAR_PARENTS = {VXML_choice, VXML_field, VXML_form, VXML_link, VXML_record, VXML_transfer};
	public static int[] GRAMMAR_CHILDREN =  {VXML_lexicon, VXML_metadata, VXML_rule};
	public static int[] GOTO_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] GOTO_CHILDREN =  null;	
	public static int[] FORM_PARENTS = {VXML_vxml};
	/**
	 * object and transfer appear only here as parents, so both are accepted only directly under a
	 * form.
	 */
	public static int[] FORM_CHILDREN =  {VXML_block, VXML_catch, VXML_data, VXML_error, VXML_field, VXML_filled, VXML_grammar,VXML_help,
										VXML_initial, VXML_link, VXML_noinput, VXML_nomatch, VXML_property, VXML_record, VXML_script,
										VXML_subdialog, VXML_transfer, VXML_var, VXML_object};
	public static int[] FILLED_PARENTS = {VXML_field, VXML_form, VXML_record, VXML_subdialog, VXML_transfer, VXML_object};
	public static int[] FILLED_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_foreach};
	public static int[] FIELD_PARENTS = {VXML_form};
	public static int[] FIELD_CHILDREN =  {VXML_audio, VXML_catch, VXML_enumerate, VXML_error, VXML_filled, VXML_grammar, VXML_help, VXML_link,
										VXML_noinput, VXML_nomatch, VXML_option, VXML_prompt, VXML_property, VXML_value, VXML_geode_tts};
	public static int[] EXIT_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] EXIT_CHILDREN =  null;	
	public static int[] ERROR_PARENTS = {VXML_field, VXML_form, VXML_initial, VXML_menu, VXML_record, VXML_subdialog, VXML_transfer, VXML_vxml};
	public static int[] ERROR_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_foreach};
	public static int[] ENUMERATE_PARENTS = {VXML_audio, VXML_block, VXML_catch, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_error, VXML_field, VXML_filled, VXML_help, VXML_if, VXML_initial, VXML_menu, VXML_noinput, VXML_nomatch, VXML_p, VXML_paragraph, VXML_prompt, VXML_prosody, VXML_record, VXML_s, VXML_sentence, VXML_subdialog, VXML_transfer, VXML_voice, VXML_geode_tts};
	public static int[] ENUMERATE_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_p, VXML_paragraph, VXML_phoneme, VXML_prosody, VXML_s, VXML_say_as, VXML_sentence, VXML_value, VXML_voice};
	public static int[] ELSEIF_PARENTS = {VXML_if};
	public static int[] ELSEIF_CHILDREN =  null;	
	public static int[] ELSE_PARENTS = {VXML_if};
	public static int[] ELSE_CHILDREN =  null;	
	public static int[] DISCONNECT_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_foreach, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] DISCONNECT_CHILDREN =  null;
	public static int[] CLEAR_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	public static int[] CLEAR_CHILDREN =  null;	
	public static int[] CHOICE_PARENTS = {VXML_menu};
	public static int[] CHOICE_CHILDREN =  {VXML_grammar};
	public static int[] CATCH_PARENTS = {VXML_field, VXML_form, VXML_initial, VXML_menu, VXML_record, VXML_subdialog, VXML_transfer, VXML_vxml};
	public static int[] CATCH_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_submit, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_foreach};
	public static int[] BLOCK_PARENTS = {VXML_form};
	public static int[] BLOCK_CHILDREN =  {VXML_audio, VXML_assign, VXML_clear, VXML_data, VXML_disconnect, VXML_enumerate, VXML_exit, VXML_goto,
										VXML_if, VXML_log, VXML_prompt, VXML_reprompt, VXML_rethrow, VXML_return, VXML_script,
										VXML_send, VXML_subdialog, VXML_throw, VXML_var, VXML_value, VXML_geode_tts, VXML_submit, VXML_foreach};
	public static int[] AUDIO_PARENTS = {VXML_audio, VXML_block, VXML_catch, VXML_choice, VXML_emphasis, VXML_enumerate, VXML_error, VXML_field, VXML_filled, VXML_help, VXML_if, VXML_initial, VXML_menu, VXML_noinput, VXML_nomatch, VXML_prompt, VXML_prosody, VXML_record, VXML_s, VXML_sentence, VXML_subdialog, VXML_transfer, VXML_voice};
	public static int[] AUDIO_CHILDREN =  {VXML_audio, VXML_break, VXML_emphasis, VXML_enumerate, VXML_mark, VXML_p, VXML_paragraph, VXML_phoneme, VXML_prosody, VXML_s, VXML_say_as, VXML_sentence, VXML_value, VXML_voice, VXML_geode_tts};
	public static int[] ASSIGN_CHILDREN =  null;	
	public static int[] ASSIGN_PARENTS = {VXML_block, VXML_catch, VXML_error, VXML_filled, VXML_help, VXML_if, VXML_noinput, VXML_nomatch};
	
	/**
	 * Performs a linear chain of case-insensitive comparisons, so "PROMPT" and "prompt" both give
	 * 31. A null tag throws NullPointerException at the first equalsIgnoreCase call.
	 */
	public static int MapNameToNumber(String tag)
	{		
		 // -1 stays in ret when no name matches, and checkVXMLTree treats a negative result as an
		 // unknown tag.
		 int ret=-1;
		 if      (tag.equalsIgnoreCase("geode_tts")) ret = VXML_geode_tts;
		 else if (tag.equalsIgnoreCase("geode_separator")) ret = VXML_geode_separator;
		 else if (tag.equalsIgnoreCase("geode_catch")) ret = VXML_geode_catch;
		 // The standard names are tried only when none of the three geode names matched.
		 if (ret==-1)
		 {
		 // Hyphenated names are spelled with hyphens here ("say-as", "one-of") even though their
		 // constants use underscores.
		 if      (tag.equalsIgnoreCase("assign")) ret = VXML_assign; 
		 else if (tag.equalsIgnoreCase("audio")) ret = VXML_audio;
		 else if (tag.equalsIgnoreCase("block")) ret = VXML_block;
		 else if (tag.equalsIgnoreCase("catch")) ret = VXML_catch;
		 else if (tag.equalsIgnoreCase("choice")) ret = VXML_choice;
		 else if (tag.equalsIgnoreCase("clear")) ret = VXML_clear;
		 else if (tag.equalsIgnoreCase("disconnect")) ret = VXML_disconnect;
		 else if (tag.equalsIgnoreCase("else")) ret = VXML_else;
		 else if (tag.equalsIgnoreCase("elseif")) ret = VXML_elseif;
		 else if (tag.equalsIgnoreCase("enumerate")) ret = VXML_enumerate;
		 else if (tag.equalsIgnoreCase("error")) ret = VXML_error;
		 else if (tag.equalsIgnoreCase("exit")) ret = VXML_exit;
		 else if (tag.equalsIgnoreCase("field")) ret = VXML_field;
		 else if (tag.equalsIgnoreCase("filled")) ret = VXML_filled;
		 else if (tag.equalsIgnoreCase("form")) ret = VXML_form; 
		 else if (tag.equalsIgnoreCase("goto")) ret = VXML_goto;
		 else if (tag.equalsIgnoreCase("grammar")) ret = VXML_grammar;			 
		 else if (tag.equalsIgnoreCase("help")) ret = VXML_help;
		 else if (tag.equalsIgnoreCase("if")) ret = VXML_if;
		 else if (tag.equalsIgnoreCase("initial")) ret = VXML_initial;
		 else if (tag.equalsIgnoreCase("link")) ret = VXML_link;
		 else if (tag.equalsIgnoreCase("log")) ret = VXML_log;
		 else if (tag.equalsIgnoreCase("menu")) ret = VXML_menu;
		 else if (tag.equalsIgnoreCase("meta")) ret = VXML_meta;
		 else if (tag.equalsIgnoreCase("metadata")) ret = VXML_metadata;
		 else if (tag.equalsIgnoreCase("noinput")) ret = VXML_noinput;
		 else if (tag.equalsIgnoreCase("nomatch")) ret = VXML_nomatch;
		 else if (tag.equalsIgnoreCase("object")) ret = VXML_object;
		 else if (tag.equalsIgnoreCase("option")) ret = VXML_option;
		 else if (tag.equalsIgnoreCase("param")) ret = VXML_param;
		 else if (tag.equalsIgnoreCase("prompt")) ret = VXML_prompt;
		 else if (tag.equalsIgnoreCase("property")) ret = VXML_property;
		 else if (tag.equalsIgnoreCase("record")) ret = VXML_record;
		 else if (tag.equalsIgnoreCase("reprompt")) ret = VXML_reprompt;
		 else if (tag.equalsIgnoreCase("return")) ret = VXML_return;
		 else if (tag.equalsIgnoreCase("script")) ret = VXML_script;
		 else if (tag.equalsIgnoreCase("subdialog")) ret = VXML_subdialog;
		 else if (tag.equalsIgnoreCase("submit")) ret = VXML_submit;
		 else if (tag.equalsIgnoreCase("throw")) ret = VXML_throw;
		 else if (tag.equalsIgnoreCase("transfer")) ret = VXML_transfer;
		 else if (tag.equalsIgnoreCase("value")) ret = VXML_value;
		 else if (tag.equalsIgnoreCase("var")) ret = VXML_var;
		 else if (tag.equalsIgnoreCase("vxml")) ret = VXML_vxml;
		 else if (tag.equalsIgnoreCase("emphasis")) ret = VXML_emphasis;
		 else if (tag.equalsIgnoreCase("prosody")) ret = VXML_prosody;
	     else if (tag.equalsIgnoreCase("sentence")) ret = VXML_sentence;
		 else if (tag.equalsIgnoreCase("s")) ret = VXML_s;
		 else if (tag.equalsIgnoreCase("paragraph")) ret = VXML_paragraph;
		 else if (tag.equalsIgnoreCase("break")) ret = VXML_break;
		 else if (tag.equalsIgnoreCase("mark")) ret = VXML_mark;
		 else if (tag.equalsIgnoreCase("say-as")) ret = VXML_say_as;
		 else if (tag.equalsIgnoreCase("voice")) ret = VXML_voice;
		 else if (tag.equalsIgnoreCase("p")) ret = VXML_p;
		 else if (tag.equalsIgnoreCase("phoneme")) ret = VXML_phoneme;
		 else if (tag.equalsIgnoreCase("rethrow")) ret = VXML_rethrow;
		 else if (tag.equalsIgnoreCase("send")) ret = VXML_send;
		 else if (tag.equalsIgnoreCase("data")) ret = VXML_data;
		 else if (tag.equalsIgnoreCase("foreach")) ret = VXML_foreach;
		 else if (tag.equalsIgnoreCase("lexicon")) ret = VXML_lexicon;
		 else if (tag.equalsIgnoreCase("rule")) ret = VXML_rule;		
		 else if (tag.equalsIgnoreCase("example")) ret = VXML_example;
		 else if (tag.equalsIgnoreCase("item")) ret = VXML_item;
		 else if (tag.equalsIgnoreCase("one-of")) ret = VXML_one_of;
		 else if (tag.equalsIgnoreCase("ruleref")) ret = VXML_ruleref;
		 else if (tag.equalsIgnoreCase("tag")) ret = VXML_tag;
		 else if (tag.equalsIgnoreCase("token")) ret = VXML_token;
		 }
		 // Each name maps to exactly one code, so the order of the chain affects only speed, not
		 // the result.
		 return ret;
	}
	/**
	 * Returns the static array itself, not a copy, so writing into the result changes the table
	 * for every later caller.
	 */
	public static int[] MapNumberToParents(int TagNumber)
	{
		int[] ret=null;
		// A code without a case, such as -1 or an unlisted code, leaves ret null, which is also
		// what tags without parents return.
		switch(TagNumber)
		{
		case VXML_assign:  ret = ASSIGN_PARENTS; break; 
		case VXML_audio: 	ret = AUDIO_PARENTS; break;
		case VXML_block:   ret = BLOCK_PARENTS; break;
		case VXML_catch:   ret = CATCH_PARENTS; break;
		case VXML_choice:  ret = CHOICE_PARENTS; break;
		case VXML_clear:   ret = CLEAR_PARENTS; break;
		case VXML_disconnect:  ret = DISCONNECT_PARENTS; break;
		case VXML_else:    ret = ELSE_PARENTS; break;
		case VXML_elseif:  ret = ELSEIF_PARENTS; break;
		case VXML_error:   ret = ERROR_PARENTS; break;
		case VXML_exit:    ret = EXIT_PARENTS; break;
		case VXML_field:   ret = FIELD_PARENTS; break;
		case VXML_filled:  ret = FILLED_PARENTS; break;
		case VXML_form:    ret = FORM_PARENTS; break; 
		case VXML_goto:    ret = GOTO_PARENTS; break;
		case VXML_grammar: ret = GRAMMAR_PARENTS; break;			 
		case VXML_help:    ret = HELP_PARENTS; break;
		case VXML_if:      ret = IF_PARENTS; break;
		case VXML_initial: ret = INITIAL_PARENTS; break;
		case VXML_link:    ret = LINK_PARENTS; break;
		case VXML_log:     ret = LOG_PARENTS; break;
		case VXML_menu:    ret = MENU_PARENTS; break;
		case VXML_meta:    ret = META_PARENTS; break;
		case VXML_metadata: ret = METADATA_PARENTS; break;
		case VXML_noinput:  ret = NOINPUT_PARENTS; break;
		case VXML_nomatch:  ret = NOMATCH_PARENTS; break;
		case VXML_object:   ret = OBJECT_PARENTS; break;
		case VXML_option:   ret = OPTION_PARENTS; break;
		case VXML_param:    ret = PARAM_PARENTS; break;
		case VXML_prompt:   ret = PROMPT_PARENTS; break;
		case VXML_property: ret = PROPERTY_PARENTS; break;
		case VXML_record:  ret = RECORD_PARENTS; break;
		case VXML_reprompt: ret = REPROMPT_PARENTS; break;
		case VXML_return:   ret = RETURN_PARENTS; break;
		case VXML_script:   ret = SCRIPT_PARENTS; break;
		case VXML_subdialog: ret = SUBDIALOG_PARENTS; break;
		case VXML_submit:    ret = SUBMIT_PARENTS; break;
		case VXML_throw:       ret = THROW_PARENTS; break;
		case VXML_transfer:    ret = TRANSFER_PARENTS; break;
		case VXML_value:       ret = VALUE_PARENTS; break;
		case VXML_var:         ret = VAR_PARENTS; break;
		case VXML_vxml:        ret = VXML_PARENTS; break;
		case VXML_emphasis:    ret = EMPHASIS_PARENTS; break;
		case VXML_prosody:     ret = PROSODY_PARENTS; break;
		case VXML_sentence:    ret = SENTENCE_PARENTS; break;
		case VXML_s:           ret = S_PARENTS; break;
		case VXML_paragraph:   ret = PARAGRAPH_PARENTS; break;
		case VXML_break:       ret = BREAK_PARENTS; break;
		case VXML_mark:        ret = MARK_PARENTS; break;
		case VXML_say_as:      ret = SAY_AS_PARENTS; break;
		case VXML_voice:       ret = VOICE_PARENTS; break;
		case VXML_p:           ret = P_PARENTS; break;
		case VXML_phoneme:     ret = PHONEME_PARENTS; break;
		case VXML_rethrow:     ret = RETHROW_PARENTS; break;
		case VXML_send:          ret = SEND_PARENTS; break;
		case VXML_data:          ret = DATA_PARENTS; break;
		case VXML_foreach:        ret = FOREACH_PARENTS; break;
		case VXML_lexicon:         ret = LEXICON_PARENTS; break;
		case VXML_rule:            ret = RULE_PARENTS; break;		
		case VXML_item:            ret = ITEM_PARENTS; break;
		case VXML_one_of:          ret = ONE_OF_PARENTS; break;
		case VXML_ruleref:         ret = RULEREF_PARENTS; break;
		case VXML_tag:             ret = TAG_PARENTS; break;
		case VXML_token:           ret = TOKEN_PARENTS; break;
	  }
	  	return ret;
	}
	/**
	 * Like MapNumberToParents, this hands out the shared array. A null result means either that
	 * the tag takes no children or that the code has no case, and checkVXMLTree treats both as "no
	 * child tag allowed".
	 */
	public static int[] MapNumberToChildren(int TagNumber)
	{
		int[] ret=null;
		switch(TagNumber)
		{
		case VXML_assign:  ret = ASSIGN_CHILDREN; break; 
		case VXML_audio: 	ret = AUDIO_CHILDREN; break;
		case VXML_block:   ret = BLOCK_CHILDREN; break;
		case VXML_catch:   ret = CATCH_CHILDREN; break;
		case VXML_choice:  ret = CHOICE_CHILDREN; break;
		case VXML_clear:   ret = CLEAR_CHILDREN; break;
		case VXML_disconnect:  ret = DISCONNECT_CHILDREN; break;
		case VXML_else:    ret = ELSE_CHILDREN; break;
		case VXML_elseif:  ret = ELSEIF_CHILDREN; break;
		case VXML_error:   ret = ERROR_CHILDREN; break;
		case VXML_exit:    ret = EXIT_CHILDREN; break;
		case VXML_field:   ret = FIELD_CHILDREN; break;
		case VXML_filled:  ret = FILLED_CHILDREN; break;
		case VXML_form:    ret = FORM_CHILDREN; break; 
		case VXML_goto:    ret = GOTO_CHILDREN; break;
		case VXML_grammar: ret = GRAMMAR_CHILDREN; break;			 
		case VXML_help:    ret = HELP_CHILDREN; break;
		case VXML_if:      ret = IF_CHILDREN; break;
		case VXML_initial: ret = INITIAL_CHILDREN; break;
		case VXML_link:    ret = LINK_CHILDREN; break;
		case VXML_log:     ret = LOG_CHILDREN; break;
		case VXML_menu:    ret = MENU_CHILDREN; break;
		case VXML_meta:    ret = META_CHILDREN; break;
		case VXML_metadata: ret = METADATA_CHILDREN; break;
		case VXML_noinput:  ret = NOINPUT_CHILDREN; break;
		case VXML_nomatch:  ret = NOMATCH_CHILDREN; break;
		case VXML_object:   ret = OBJECT_CHILDREN; break;
		case VXML_option:   ret = OPTION_CHILDREN; break;
		case VXML_param:    ret = PARAM_CHILDREN; break;
		case VXML_prompt:   ret = PROMPT_CHILDREN; break;
		case VXML_property: ret = PROPERTY_CHILDREN; break;
		case VXML_record:  ret = RECORD_CHILDREN; break;
		case VXML_reprompt: ret = REPROMPT_CHILDREN; break;
		case VXML_return:   ret = RETURN_CHILDREN; break;
		case VXML_script:   ret = SCRIPT_CHILDREN; break;
		case VXML_subdialog: ret = SUBDIALOG_CHILDREN; break;
		case VXML_submit:    ret = SUBMIT_CHILDREN; break;
		case VXML_throw:       ret = THROW_CHILDREN; break;
		case VXML_transfer:    ret = TRANSFER_CHILDREN; break;
		case VXML_value:       ret = VALUE_CHILDREN; break;
		case VXML_var:         ret = VAR_CHILDREN; break;
		case VXML_vxml:        ret = VXML_CHILDREN; break;
		case VXML_emphasis:    ret = EMPHASIS_CHILDREN; break;
		case VXML_prosody:     ret = PROSODY_CHILDREN; break;
		case VXML_sentence:    ret = SENTENCE_CHILDREN; break;
		case VXML_s:           ret = S_CHILDREN; break;
		case VXML_paragraph:   ret = PARAGRAPH_CHILDREN; break;
		case VXML_break:       ret = BREAK_CHILDREN; break;
		case VXML_mark:        ret = MARK_CHILDREN; break;
		case VXML_say_as:      ret = SAY_AS_CHILDREN; break;
		case VXML_voice:       ret = VOICE_CHILDREN; break;
		case VXML_p:           ret = P_CHILDREN; break;
		case VXML_phoneme:     ret = PHONEME_CHILDREN; break;
		case VXML_rethrow:     ret = RETHROW_CHILDREN; break;
		case VXML_send:          ret = SEND_CHILDREN; break;
		case VXML_data:          ret = DATA_CHILDREN; break;
		case VXML_foreach:        ret = FOREACH_CHILDREN; break;
		case VXML_lexicon:         ret = LEXICON_CHILDREN; break;
		case VXML_rule:            ret = RULE_CHILDREN; break;		
		case VXML_item:            ret = ITEM_CHILDREN; break;
		case VXML_one_of:          ret = ONE_OF_CHILDREN; break;
		case VXML_ruleref:         ret = RULEREF_CHILDREN; break;
		case VXML_tag:             ret = TAG_CHILDREN; break;
		case VXML_token:           ret = TOKEN_CHILDREN; break;
	  }
	  	return ret;
	}
	
	/**
	 * Flags tags for which JUtilities.strstrCase reports ".comment" or ".cdata" at a position of 0
	 * or more. checkVXMLTree skips such nodes, so they need no entry in any table.
	 */
	static boolean IsSpecialTag(String tag)
	{
		boolean ret=false;
		int res=JUtilities.strstrCase(tag,".comment",0);
		if (res>=0) ret = true;
		else
		{
			// ".cdata" is tested only when ".comment" gave a negative position, and either hit
			// alone makes the result true.
			res=JUtilities.strstrCase(tag,".cdata",0);
			if (res>=0) ret = true;
		}
		return ret;
	}
	/**
	 * Recursively validates tree against the children tables. For example,
	 * <vxml><form><block><prompt/></block></form></vxml> checked with a null parent_tag passes,
	 * because form is in VXML_CHILDREN, block in FORM_CHILDREN and prompt in BLOCK_CHILDREN. A
	 * prompt placed directly under vxml fails, because VXML_CHILDREN lacks VXML_prompt.
	 */
	static boolean checkVXMLTree(TagXML tree, String parent_tag, int level)
	{
		boolean ret=false;
		String tag=tree.tag;
		int TagNumber = MapNameToNumber(tag);
		// An unknown name fails at once and its children are never visited.
		if (TagNumber<0) JUtilities.Log(4,"Tag: <"+tag+"> Is not valid VXML name ...");
		else
		{
			// Only the root check passes a null parent_tag, which is why any known tag, vxml or
			// not, is accepted at the top.
			if (parent_tag!=null)
			{
				// During recursion parent_tag is the caller's own tag, already known to map to a
				// code. Only a top-level call with an unknown parent_tag reaches the lookup with
				// -1.
				int TagNumberParent = MapNameToNumber(parent_tag);		
	  			int[] VXMLchildren = MapNumberToChildren(TagNumberParent);
	  			// A null children list rejects the child without writing any log line, unlike the
	  			// mismatch case below.
	  			if (VXMLchildren==null) return ret;
	  			boolean flag=false;
	  			for(int i=0;i<VXMLchildren.length;i++)
	  			{
	  				if (TagNumber==VXMLchildren[i]) {flag=true;break;} 
	  			}
	  			// The message names both the child and the parent so that the bad nesting can be
	  			// located.
	  			if (flag==false) { JUtilities.Log(4,"Tag: <"+tag+"> Is not valid VXML child of: <"+parent_tag+">");return ret;}
			}
	  		// A node with a null children vector is a leaf and passes once its own placement has
	  		// been accepted.
	  		Vector v=tree.children;
	  		if (v!=null)
	  		{
	  			int Next_level = level+1;
	  			Enumeration e=v.elements();
	  			while(e.hasMoreElements())
	  			{
	  				TagXML xml = (TagXML)e.nextElement();
	  				// Special nodes are neither validated nor descended into, so anything beneath
	  				// them is ignored.
	  				if (!IsSpecialTag(xml.tag))
	  				{
		                // This node's tag becomes the parent_tag of each child, which is how each
		                // level is checked against the level above it.
		                boolean res = checkVXMLTree(xml, tag, Next_level);	  			
	  					// The first invalid descendant ends the whole walk and later siblings are
	  					// not checked, so at most one problem is logged per call.
	  					if (res==false) return ret;
	  				}
	  			}
	  		}
	  		// ret becomes true only after every non-special child subtree has returned true.
	  		ret=true;
		}
	  return ret;
	}
	/**
	 * Delegates with an empty sdate, so keys from this form equal those from the four-argument
	 * form called with "".
	 */
	public static String createLicenseKey(String userName, int level, int keyLength)
	{
		return createLicenseKey(userName,level,keyLength,"");		
	}
	/**
	 * The result always has exactly keyLength characters taken from the first 70 of LIC_SOURCE.
	 * The same userName, level, keyLength and sdate always give the same key, and userName is
	 * compared without case.
	 */
	public static String createLicenseKey(String userName, int level, int keyLength, String sdate)
	{
		String key=null;
		// Invalid input returns null instead of throwing, so callers must check the result for
		// null.
		if (userName==null) return key;
		// Restricting level to 0..99 keeps the level prefix at exactly two characters.
		if (level>99 || level<0) return key;
		String levelUserName = new String();
		// The zero pad makes level 5 give "05" and level 42 give "42".
		if (level<10) levelUserName+="0";
		levelUserName+=level;
		// After this line the string is the two-digit level followed by userName. The next line
		// pads it with 'F' up to keyLength but never trims it, so a long name yields a string
		// longer than the key, and later characters wrap around onto earlier slots.
		levelUserName+=userName;
		while(levelUserName.length()<keyLength) levelUserName+='F';
		int seed = 0;		
		// The sum of sdate's character codes starts the seed, so different sdate values give
		// different keys for the same name. A null sdate throws NullPointerException here.
		char[] tmp = sdate.toCharArray();
		for(int i=0;i<tmp.length;i++) seed+=tmp[i];
		tmp = levelUserName.toCharArray();
		// Lowercasing happens before the sum and before encoding, so "Bob" and "bob" produce the
		// same key, and the 'F' padding counts as 'f'.
		for(int i=0;i<tmp.length;i++) {tmp[i] = Character.toLowerCase(tmp[i]); seed+=tmp[i];}
		levelUserName = new String(tmp);
		// j is the output slot being written. It runs from 0 to keyLength-1 and then starts again
		// at 0.
		int j=0;
		String KEY = new String("");
		// Every slot starts as '1' (code 49), which is the user_key read the first time each slot
		// is visited. keyLength must be at least 1: with 0 or less, KEY_C is empty and KEY_C[0]
		// throws ArrayIndexOutOfBoundsException, because the string always has at least two
		// characters.
		for(int i=0;i<keyLength;i++) KEY+='1';
		char[] KEY_C = KEY.toCharArray();
		// Example with userName "a", level 5, keyLength 4 and sdate "1": the string is "05af" and
		// the seed starts at 49+48+53+97+102 = 349. Step 0 gives (0+349+49)%70 = 48, which is 'C'.
		// The remaining steps give 10 'a', 43 '7' and 48 'C', so the key is "Ca7C".
		for(int i=0;i<levelUserName.length();i++)
		{
			int code = (int)levelUserName.charAt(i);
			// On a wrapped pass, user_key is the character already written into this slot, so
			// every input character affects the final value of its slot.
			int user_key = KEY_C[j];
			// only the first 70 characters of LIC_SOURCE are used
			seed = (code*i+seed+user_key)%70;
			// The chosen index also becomes the seed for the next step, which chains each output
			// character to all the input characters before it.
			KEY_C[j] = LIC_SOURCE.charAt(seed);
			j++;
			// With keyLength 4 and a 6-character string, steps 4 and 5 land in slots 0 and 1 again
			// and overwrite what steps 0 and 1 wrote there.
			if (j>=keyLength) j=0;			
		}
		// The key's length comes from KEY_C, never from the name, so it is exactly keyLength
		// however long userName is.
		key = new String(KEY_C);		
		return key;
	}
}
