/*
 * Collects the string keys used by the universal interface, two shared date formatters and one
 * helper that turns a DOM Document into indented XML text. The keys are plain values compared by
 * their text. Two constants with the same text are interchangeable, and a constant whose name
 * differs from its text must be used by name, not retyped from its spelling. Everything is static,
 * and prettyPrint works only on its argument and the class logger.
 */
package de.eltevio.server.universalinterface;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;

/**
 * All members are static, so the class is used through its name and needs no instance.
 */
public class POUniversalInterfaceConstants
{
  /**
   * Used only by prettyPrint, to record a failed transform.
   */
  private static final Logger LOG = LoggerFactory.getLogger(POUniversalInterfaceConstants.class);
  
  /**
   * Unlike every other key here this field is not final, so any code may assign it at runtime and
   * all later readers then see that new text instead of "TEMPLATE_SCHEDULING".
   */
  public static String KEY_TEMPLATE_SCHEDULING = "TEMPLATE_SCHEDULING";
  
  public static final String KEY_PLANOUT 			= "PLANOUT"; //$NON-NLS-1$
  public static final String KEY_PROJECTS 		= "PROJECTS"; //$NON-NLS-1$
  public static final String KEY_PROJECT 			= "PROJECT"; //$NON-NLS-1$
  /**
   * Same text as OBJECT_TYPE_TASK further down, so the two compare equal.
   */
  public static final String KEY_TASK 			= "TASK"; //$NON-NLS-1$
  /**
   * This key and the next carry different texts, DELTE_... and DELETE_..., so a comparison with
   * one never matches the other; code that must accept both spellings has to test each.
   */
  public static final String KEY_DELTE_UNTRANSFERRED_CHILDREN = "DELTE_UNTRANSFERRED_CHILDREN"; //$NON-NLS-1$
  public static final String KEY_DELETE_UNTRANSFERRED_CHILDREN = "DELETE_UNTRANSFERRED_CHILDREN"; //$NON-NLS-1$
  public static final String KEY_USERS 			= "USERS"; //$NON-NLS-1$
  public static final String KEY_TODOS 			= "TODOS"; //$NON-NLS-1$
  public static final String KEY_TODO 			= "TODO"; //$NON-NLS-1$
  /**
   * Same text "SORT_NR" as KEY_SORT_NR further down, so either constant matches the same key.
   */
  public static final String KEY_SORT_NUMBER      = "SORT_NR"; //$NON-NLS-1$
  public static final String KEY_CATEGORY       = "CATEGORY"; //$NON-NLS-1$
  
  public static final String KEY_DONE       = "DONE"; //$NON-NLS-1$
  
  public static final String KEY_WEIGHTING       = "WEIGHTING"; //$NON-NLS-1$
  
  public static final String KEY_GROUPS       = "GROUPS"; //$NON-NLS-1$
  
  public static final String KEY_GROUP       = "GROUP"; //$NON-NLS-1$
  
public static final String KEY_USER       = "USER"; //$NON-NLS-1$
  
  public static final String KEY_TEXT       = "TEXT"; //$NON-NLS-1$
  public static final String KEY_TEMPLATE       = "TEMPLATE"; //$NON-NLS-1$
  
  public static final String KEY_INFO       = "INFO"; //$NON-NLS-1$
  
  public static final String KEY_USE_CAPACITY       = "USE_CAPACITY"; //$NON-NLS-1$
  public static final String KEY_TASK_RESOURCES       = "TASK_RESOURCES"; //$NON-NLS-1$
  public static final String KEY_TASK_RESOURCE       = "TASK_RESOURCE"; //$NON-NLS-1$
  
  
  public static final String KEY_LOGIN_NAME       = "LOGIN_NAME"; //$NON-NLS-1$
  public static final String KEY_PASSWORD         = "PASSWORD"; //$NON-NLS-1$
  public static final String KEY_ACTIVE           = "ACTIVE"; //$NON-NLS-1$
  public static final String KEY_ENTITY           = "ENTITY"; //$NON-NLS-1$
  
  public static final String KEY_ADMIN          = "ADMIN"; //$NON-NLS-1$
  
  public static final String KEY_STATUS           = "STATUS"; //$NON-NLS-1$
  public static final String KEY_PROJECT_STATUS           = "PROJECT_STATUS"; //$NON-NLS-1$
  public static final String KEY_SCHEDULING_DIRECTION           = "SCHEDULING_DIRECTION"; //$NON-NLS-1$
  public static final String KEY_START_DATE           = "START_DATE"; //$NON-NLS-1$
  public static final String KEY_OVERRIDE_BY_DEFAULT           = "OVERRIDE_BY_DEFAULT"; //$NON-NLS-1$
  public static final String KEY_STARTDATE_TARGET           = "STARTDATE_TARGET"; //$NON-NLS-1$
  public static final String KEY_STARTDATE_ACTUAL           = "STARTDATE_ACTUAL"; //$NON-NLS-1$
  public static final String KEY_ENDDATE_ACTUAL           = "ENDDATE_ACTUAL"; //$NON-NLS-1$
  
  public static final String KEY_EFFICIENCY           = "EFFICIENCY"; //$NON-NLS-1$
  
  /**
   * Same text "WORKING_UNITS" as KEY_NUMBER_OF_WORKING_UNITS, so both constants name one key.
   */
  public static final String KEY_WORKING_UNITS           = "WORKING_UNITS"; //$NON-NLS-1$
  
  public static final String KEY_BURDEN_FACTOR           = "BURDEN_FACTOR"; //$NON-NLS-1$
  
  public static final String KEY_ENDANGERMENTWEIGHTING           = "ENDANGERMENTWEIGHTING"; //$NON-NLS-1$
  public static final String KEY_ENDDATE_TARGET           = "ENDDATE_TARGET"; //$NON-NLS-1$
  
  /**
   * These two keys have no KEY_ prefix in their names, but like the others their text equals the
   * name.
   */
  public static final String DEGREE_OF_COMPLETION         = "DEGREE_OF_COMPLETION"; //$NON-NLS-1$  
  public static final String DEGREE_OF_COMPLETION_TYPE    = "DEGREE_OF_COMPLETION_TYPE"; //$NON-NLS-1$  
  /**
   * The constant name spells UNTRANSFERED with one R while its text is
   * "DELETE_UNTRANSFERRED_RELATIONS"; matching is by text, so always refer to it through the
   * constant.
   */
  public static final String KEY_DELETE_UNTRANSFERED_RELATIONS = "DELETE_UNTRANSFERRED_RELATIONS";
  public static final String KEY_DELETE_UNTRANSFERRED_TODOS = "DELETE_UNTRANSFERRED_TODOS";
  /**
   * The text leaves out the word TASK: it is "DELETE_UNTRANSFERRED_RESOURCES", not the constant's
   * own name.
   */
  public static final String KEY_DELETE_UNTRANSFERRED_TASK_RESOURCES = "DELETE_UNTRANSFERRED_RESOURCES";
  
  public static final   String KEY_EMAIL              = "EMAIL"; //$NON-NLS-1$  
  public static final   String KEY_SUBSTITUTE         = "SUBSTITUTE"; //$NON-NLS-1$  
  public static final   String KEY_SHORT_NAME         = "SHORT_NAME"; //$NON-NLS-1$  
  public static final   String KEY_INTERNAL_ID        = "INTERNAL_ID"; //$NON-NLS-1$  
  /**
   * Name and text differ in spelling; the text reads IS_INTERNAL_ID.
   */
  public static final   String KEY_IS_INETRNAL_ID     = "IS_INTERNAL_ID"; //$NON-NLS-1$  
  public static final   String KEY_LONG_NAME          = "LONG_NAME"; //$NON-NLS-1$  
  public static final   String KEY_EXTERNAL_ID        = "EXTERNAL_ID"; //$NON-NLS-1$
  
  public static final   String KEY_SYSTEM_CALENDAR    = "SYSTEM_CALENDAR"; //$NON-NLS-1$
  
  public static final   String KEY_WORKDAY_NUMBER    = "WORKDAY_NUMBER"; //$NON-NLS-1$
  public static final   String KEY_CALENDAR_DATE      = "CALENDAR_DATE"; //$NON-NLS-1$
  public static final   String KEY_DATE_DESCRIPTION   = "DATE_DESCRIPTION"; //$NON-NLS-1$
  public static final   String KEY_WORKING_TIME       = "WORKING_TIME"; //$NON-NLS-1$
  
  /**
   * Duplicates the text of KEY_SORT_NUMBER, so both constants match the same key.
   */
  public static final   String KEY_SORT_NR    = "SORT_NR"; //$NON-NLS-1$
  public static final   String KEY_RESPONSIBLE         = "RESPONSIBLE"; //$NON-NLS-1$
  public static final   String KEY_DURATION_UNIT       = "DURATION_UNIT"; //$NON-NLS-1$
  public static final   String KEY_DURATION       = "DURATION"; //$NON-NLS-1$
  public static final   String KEY_USER_COMMENT       = "USER_COMMENT"; //$NON-NLS-1$
  public static final   String KEY_IS_WORKING_DAY       = "IS_WORKING_DAY"; //$NON-NLS-1$
  
  public static final   String KEY_INTERVAL_FROM       = "INTERVAL_FROM"; //$NON-NLS-1$
  public static final   String KEY_INTERVAL_UNTIL       = "INTERVAL_UNTIL"; //$NON-NLS-1$
  public static final   String KEY_DAY_TYPE       = "DAY_TYPE"; //$NON-NLS-1$
  
  public static final   String KEY_EXTERNAL_TIMESTAMP       = "EXTERNAL_TIMESTAMP"; //$NON-NLS-1$
  
  public static final   String KEY_TASK_TYPE       = "TASK_TYPE"; //$NON-NLS-1$
  
  public static final   String KEY_ID_NUMBER       = "ID_NUMBER"; //$NON-NLS-1$
  
  public static final   String KEY_FIXED       = "FIXED"; //$NON-NLS-1$
  
  public static final   String KEY_FREE_FIELDS           = "FREE_FIELDS"; //$NON-NLS-1$
  /**
   * In these texts the digit follows FREE, so KEY_FREE_FIELD1 holds "FREE1_FIELD", not
   * "FREE_FIELD1"; the five category keys below follow the same pattern with _CAT.
   */
  public static final   String KEY_FREE_FIELD1       = "FREE1_FIELD"; //$NON-NLS-1$
  public static final   String KEY_FREE_FIELD2       = "FREE2_FIELD"; //$NON-NLS-1$
  public static final   String KEY_FREE_FIELD3       = "FREE3_FIELD"; //$NON-NLS-1$
  public static final   String KEY_FREE_FIELD4       = "FREE4_FIELD"; //$NON-NLS-1$
  public static final   String KEY_FREE_FIELD5       = "FREE5_FIELD"; //$NON-NLS-1$
  
  public static final   String KEY_FREE_CAT1       = "FREE1_CAT";
  public static final   String KEY_FREE_CAT2       = "FREE2_CAT";
  public static final   String KEY_FREE_CAT3       = "FREE3_CAT";
  public static final   String KEY_FREE_CAT4       = "FREE4_CAT";
  public static final   String KEY_FREE_CAT5       = "FREE5_CAT";
  
  public static final   String KEY_PREDECESSOR       = "PREDECESSOR"; //$NON-NLS-1$
  public static final   String KEY_SUCCESSOR       = "SUCCESSOR"; //$NON-NLS-1$
  public static final   String KEY_RELATION_TYPE       = "RELATION_TYPE"; //$NON-NLS-1$
  public static final   String KEY_RELATION_MINIMAL_GAP       = "MINIMAL_GAP"; //$NON-NLS-1$
  public static final   String KEY_RELATION_MINIMAL_GAP_TYPE       = "MINIMAL_GAP_TYPE"; //$NON-NLS-1$
  
  public static final   String KEY_MINUTE       = "MINUTE"; //$NON-NLS-1$
  /**
   * The text is "HOURE" exactly as spelled, and only that spelling matches.
   */
  public static final   String KEY_HOURE       = "HOURE"; //$NON-NLS-1$
  public static final   String KEY_WORKING_DAY       = "WORKING_DAY"; //$NON-NLS-1$
  
  public static final   String KEY_OBJECT_TYPE       = "OBJECT_TYPE"; //$NON-NLS-1$
  /**
   * The _FK suffix exists only in the Java names; the texts are "CALENDAR", "PARENT" and, for
   * KEY_COMPANY_FK below, "COMPANY".
   */
  public static  final  String KEY_CALENDAR_FK       = "CALENDAR"; //$NON-NLS-1$
  public static  final  String KEY_PARENT_FK         = "PARENT"; //$NON-NLS-1$
  
  public static final   String KEY_DEFAULT_CAPACITY       = "DEFAULT_CAPACITY"; //$NON-NLS-1$
  public static final   String KEY_USE_DEFAULT_CAPACITY       = "USE_DEFAULT_CAPACITY"; //$NON-NLS-1$
  public static final   String KEY_CAPACITY_MONDAY       = "CAPACITY_MONDAY"; //$NON-NLS-1$
  public static final   String KEY_CAPACITY_TUESDAY       = "CAPACITY_TUESDAY"; //$NON-NLS-1$
  public static final   String KEY_CAPACITY_WEDNESDAY       = "CAPACITY_WEDNESDAY"; //$NON-NLS-1$
  public static final   String KEY_CAPACITY_THURSDAY       = "CAPACITY_THURSDAY"; //$NON-NLS-1$
  public static final   String KEY_CAPACITY_FRIDAY       = "CAPACITY_FRIDAY"; //$NON-NLS-1$
  public static final   String KEY_CAPACITY_SATURDAY       = "CAPACITY_SATURDAY"; //$NON-NLS-1$
  public static final   String KEY_CAPACITY_SUNDAY       = "CAPACITY_SUNDAY"; //$NON-NLS-1$
  
  public static final   String KEY_COST_SECTION       = "COST_SECTION"; //$NON-NLS-1$
  /**
   * WAGA is spelled the same way in both the names and the texts of these three rate keys.
   */
  public static final   String KEY_HOURLY_WAGA_RATE       = "HOURLY_WAGA_RATE"; //$NON-NLS-1$
  public static final   String KEY_OVERTIME_WAGA_RATE       = "OVERTIME_WAGA_RATE"; //$NON-NLS-1$
  public static final   String KEY_HOLIDAY_WAGA_RATE       = "HOLIDAY_WAGA_RATE"; //$NON-NLS-1$
  
  public static final   String KEY_COMPANY_FK       = "COMPANY"; //$NON-NLS-1$
  
  public static final   String KEY_RESOURCE_COMPANIES = "RESOURCE_COMPANIES"; //$NON-NLS-1$
  
  public static final   String KEY_RESOURCE_COMPANY = "RESOURCE_COMPANY"; //$NON-NLS-1$
  
  public static final   String KEY_DELETE_ALL = "DELETE_ALL"; //$NON-NLS-1$
  
  public static final   String KEY_RESOURCE = "RESOURCE"; //$NON-NLS-1$
  
  public static final   String KEY_RESOURCE_ROLE = "RESOURCE_ROLE"; //$NON-NLS-1$
  
  public static final   String KEY_RESOURCE_ASSIGNMENTS = "RESOURCE_ASSIGNMENTS"; //$NON-NLS-1$
  public static final   String KEY_RESOURCE_ASSIGNMENT = "RESOURCE_ASSIGNMENT"; //$NON-NLS-1$
  
  public static final   String KEY_RESOURCES = "RESOURCES"; //$NON-NLS-1$
  
  public static final   String KEY_RESOURCE_ROLES = "RESOURCE_ROLES"; //$NON-NLS-1$
  
  public static final   String KEY_DISPATCH_CONTIGUOUS = "DISPATCH_CONTIGUOUS"; //$NON-NLS-1$
  
  public static final   String KEY_DISPATCH_EXCLUSIVE = "DISPATCH_EXCLUSIVE"; //$NON-NLS-1$
  
  public static final   String KEY_DISPATCH_LIMIT = "DISPATCH_LIMIT"; //$NON-NLS-1$
  
  public static final   String KEY_DISPATCH_LIMIT_MAX = "DISPATCH_LIMIT_MAX"; //$NON-NLS-1$
  
  public static final   String KEY_DISPATCH_LIMIT_MAX_USE_RES_SPECIFICATION = "DISPATCH_LIMIT_MAX_USE_RES_SPECIFICATION"; //$NON-NLS-1$
  
  /**
   * Second name for the text "WORKING_UNITS", which KEY_WORKING_UNITS already holds.
   */
  public static final   String KEY_NUMBER_OF_WORKING_UNITS = "WORKING_UNITS"; //$NON-NLS-1$
  
  public static final   String KEY_TARGET_CAPACITY = "TARGET_CAPACITY"; //$NON-NLS-1$
  
  /**
   * The text is spelled BURDONS, unlike KEY_BURDEN_FACTOR above, so the two spellings never match
   * each other.
   */
  public static final   String KEY_IGNORE_BURDONS = "IGNORE_BURDONS"; //$NON-NLS-1$
  
  public static final   String KEY_DISPATCH_MODE = "DISPATCH_MODE"; //$NON-NLS-1$
  
  /**
   * Same text as KEY_TASK.
   */
  public static final   String OBJECT_TYPE_TASK      = "TASK"; //$NON-NLS-1$
  
  /**
   * Four direction texts; the combined ones join the two single directions with an underscore, in
   * the order the constant name gives.
   */
  public static final  String KEY_SCHEDULING_DIRECTION_FORWARD = "FORWARD";
  public static final String KEY_SCHEDULING_DIRECTION_BACKWARD = "BACKWARD";
  public static final String KEY_SCHEDULING_DIRECTION_FORWARD_BACKWARD = "FORWARD_BACKWARD";
  public static final String KEY_SCHEDULING_DIRECTION_BACKWARD_FORWARD = "BACKWARD_FORWARD";
  
//Set the Date format standard
  public static final SimpleDateFormat DATE_FORMAT = //$NON-NLS-1$
    new SimpleDateFormat("yyyy-MM-dd"); //$NON-NLS-1$
  
//Set the Date format standard
  public static final SimpleDateFormat DATE_TIME_FORMAT = //$NON-NLS-1$
  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS"); //$NON-NLS-1$
  
  /**
   * Two separate colour keys: "COLOR" and "COLOR_AS_INT" have different texts, so they never match
   * each other.
   */
  public static final   String KEY_COLOR      = "COLOR"; //$NON-NLS-1$ 
  public static final   String KEY_COLOR_INT      = "COLOR_AS_INT"; //$NON-NLS-1$ 
  /**
   * Declared as Object, not String, so it cannot be passed where a String is required without a
   * cast or toString(); equals against a String still works because the value held is a String.
   */
  public static final  Object KEY_MAIN_RESOURCE = "MAIN_RESOURCE";         //$NON-NLS-1$
  /**
   * A separate key from KEY_TEMPLATE_SCHEDULING; its text adds _RULES, so the two never compare
   * equal.
   */
  public static final String KEY_TEMPLATE_SCHEDULING_RULES = "TEMPLATE_SCHEDULING_RULES";
  
  /**
   * Creates a nicely formatted xml string from dom object
   * @param poDoc DOM object
   * @return xml string
   * @throws Exception an error occurred
   */
  public static String prettyPrint(Document poDoc) throws Exception
  {
    // The serialized output is gathered in memory and decoded only at the end, so the whole
    // document is held first as bytes and then as a String.
    ByteArrayOutputStream loByteOut = new ByteArrayOutputStream();
    // A new factory and transformer per call, so concurrent calls never share a Transformer, which
    // is not thread-safe.
    TransformerFactory loTransFac = TransformerFactory.newInstance();
    
    try
    {
      // Created without a stylesheet, this transformer copies the DOM tree to the output
      // unchanged; only the output properties below change its layout.
      Transformer loSeri = loTransFac.newTransformer();
      loSeri.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
      // Sets two spaces per nesting level. Because the property name is namespace-qualified, a
      // transformer that does not support it may ignore it instead of raising an error.
      loSeri.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2"); //$NON-NLS-1$ //$NON-NLS-2$
      // Writes the serialized document into loByteOut; any error raised here goes to the catch
      // below.
      loSeri.transform(new DOMSource(poDoc), new StreamResult(loByteOut));
    }
    catch (Exception loExc)
    {
      LOG.error("Unexpected error", loExc);
      throw loExc;
    }
    // The bytes are decoded as UTF-8, the encoding the transformer writes.
    return new String(loByteOut.toByteArray(), StandardCharsets.UTF_8);
    
  }
  
  
  
  
}
