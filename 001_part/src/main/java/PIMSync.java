/*
 * Converts items in the device PIM lists (contacts, events, to-dos) to and from a line-based text
 * form, where each line reads "field:attr=value". Export starts at exportItem or serializeItem,
 * which pick the fields for each item kind and build their lines with fieldText, formatField and
 * vcardText. Import starts at runModifications, which takes per-list vectors of VItem records and
 * does two passes. The first pass matches device items by identifier and updates or deletes them;
 * the second pass creates new items. Each write goes through fillPIMItem, then the kind-specific
 * apply method, then fillFields and the apply*Field helpers, then commitItem, and finally
 * updateEntry records the re-exported text in the holder's values. Open lists live in
 * PimListHolder (pimList, modified, mode), and the static reopenPIMLists flag decides whether a
 * list is reopened and closed around each batch.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.Event;
import javax.microedition.pim.EventList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;
import javax.microedition.pim.ToDo;
import javax.microedition.pim.ToDoList;

public class PIMSync {
  /**
   * Static, so every construction of PIMSync resets the mode for all users of the class. While
   * true, openList reopens the list on each call and runModifications closes it after each batch.
   * While false, a list opened once stays open in READ_WRITE mode.
   */
  public static boolean reopenPIMLists;
  /**
   * Pause in milliseconds taken before every commit in commitItem. It is read once when the class
   * loads, and 0 disables the pause.
   */
  private static final int itemDelay = AppConfig.getInt("ITEM_DELAY", 0);

  public PIMSync() {
    // The default is true when any of splitNames, jpDevice or shortHistory is set; the
    // REOPEN_PIMLISTS setting overrides that default.
    reopenPIMLists = AppConfig.getBoolean("REOPEN_PIMLISTS", Config.splitNames || Config.jpDevice || Config.shortHistory);
    AppConfig.log("openPIMList() mode: " + (reopenPIMLists ? "open/close" : "static"));
    if (itemDelay > 0) { AppConfig.log("ITEM_DELAY: " + itemDelay); }
  }
  /**
   * Probes a list by opening it and closing it at once. It returns true only when both calls
   * succeed. A SecurityException is rethrown, so a denied permission reaches the caller instead of
   * turning into false; any other failure is logged and gives false.
   */
  static public final boolean checkAvailability(int listType, int mode) {
    PIMList pimList = null;
    boolean available = false;
    try {
      PIM pim = PIM.getInstance();
      pimList = pim.openPIMList(listType, mode);
      pimList.close();
      available = true;
    }
    catch (SecurityException s) { throw s; }
    catch (Exception e) { AppConfig.log("checkAvailability(): " + e);}
    return available;
  }
  static private boolean isFieldSupported(PimListHolder list, int field) {
    return list.pimList.isSupportedField(field);
  }
  /**
   * Returns a comma-delimited attribute list such as ",a,b,", with commas on both ends so that
   * isFieldAvailable can search for ",attr," without matching part of a longer number. Built-in
   * masks exist only for the phone field of contact lists on devices flagged jpDevice, chosen by
   * model-code prefix; every other case returns defMask.
   */
  static private String getFieldMask(int listType, int field, String defMask) {
    String mask = defMask;
    if (Config.jpDevice && listType == PIM.CONTACT_LIST && field == Contact.TEL) {
      if (Config.device.modelCode.startsWith("JP-8"))
        mask = ",528,24,";
      else if (Config.device.modelCode.startsWith("SJP"))
        mask = ",576,528,72,24,";
    }
    return mask;
  }
  static private boolean isFieldAvailable(PimListHolder list, int field, int attr) {
    // Checks run in order, and the first true one wins. First, the configured mask under
    // "listType-field" (falling back to getFieldMask) contains attr. Next, the field id is
    // 0x01000000 or above, or attr exceeds 1024; these pass without asking the device. Last, the
    // device list is asked: isSupportedField when attr is 0, isSupportedAttribute otherwise.
    // Example: with the mask ",0,512," and attr 512, ",512," is found and the device is never
    // queried.
    String fields = AppConfig.getString("" + list.listType + "-" + field, getFieldMask(list.listType, field, ""));
    return (fields.indexOf("," + attr + ",") > -1)
      || (field >= 0x01000000)
      || (attr > 1024)
      || (attr == 0
        ? isFieldSupported(list, field)
        : list.pimList.isSupportedAttribute(field, attr));
  }
  public final PIMList openList(PimListHolder list) throws PIMException {
    // In static mode the list is always opened READ_WRITE, so the single long-lived handle can
    // serve both reading and writing. In reopen mode the caller's mode is kept.
    list.mode = reopenPIMLists ? list.mode : PIM.READ_WRITE;
    PIM pim = PIM.getInstance();
    // The modified flag marks a handle that openList has opened and closeList has not yet cleared.
    // A new open happens when there is no handle, when the flag is clear, or always in reopen
    // mode.
    if (list.pimList == null || !list.modified || reopenPIMLists) {
      // listIndex 0 or below opens the default list of that type. A higher index names the list
      // from listPIMLists, so that index must lie inside the returned name array.
      list.pimList = list.listIndex <= 0
        ? pim.openPIMList(list.listType, list.mode)
        : pim.openPIMList(list.listType, list.mode, PIM.getInstance().listPIMLists(list.listType)[list.listIndex]);
      if (list.pimList != null)
        list.modified = true;
    }
    if (list.pimList == null)
      throw new PIMException(list.label + " not opened");
    return list.pimList;
  }
  public final void closeList(PimListHolder list) {
    // Close errors are ignored. The handle and the flag are cleared regardless, so the next
    // openList always opens again.
    try { list.pimList.close(); }
    catch (Exception e) { }
    list.modified = false;
    list.pimList = null;
  }
  // Optionally close list depending on the scenario.
  public final void closeListIf(PimListHolder list, boolean dontKeepOpen) {
    // runModifications passes reopenPIMLists here, so batches close their list only in reopen
    // mode.
    if (dontKeepOpen)
      closeList(list);
  }
  static private int timeOffset(PIMItem item, boolean starting) {
    // Returns an hour shift from the device profile for the item's kind. starting=true is used
    // when reading a date out and false when writing one in. Contacts get a shift only while
    // CORRECT_CONTACT_DATE is on (default true). itemKind never yields anything but the three
    // cases, so t stays 0 only through that setting.
    int kind = itemKind(item);
    int t = 0;
    switch (kind) {
      case PIM.CONTACT_LIST: t = AppConfig.getBoolean("CORRECT_CONTACT_DATE", true) ? (starting ? Config.device.eventTrue : Config.device.eventFalse) : 0; break;
      case PIM.EVENT_LIST: t = starting ? Config.device.eventTrue : Config.device.eventFalse; break;
      case PIM.TODO_LIST: t = starting ? Config.device.todoTrue : Config.device.todoFalse;  break;
    }
    return t;
  }
  private String formatField(PIMItem item, int field, int attr, int index, int format) {
    // Renders the value at index as text lines ending in CRLF. Any exception, including the one
    // thrown for an unsupported data type, is swallowed, and what was built so far is returned (an
    // empty string in the unsupported case).
    String results = "";
    try {
      PIMList list = item.getPIMList();
      int fieldType = list.getFieldDataType(field);
      switch (fieldType) {
        // Booleans are written as 1 or 0.
        case PIMItem.BOOLEAN: results += field + ":" + attr + "=" + (item.getBoolean(field, index) ? "1" : "0") + "\r\n"; break;
        // A null string is written as an empty value, so the line is still emitted.
        case PIMItem.STRING:  results = item.getString(field, index); results = field + ":" + attr + "=" + (results != null ? results : "") + "\r\n"; break;
        case PIMItem.INT:     results += field + ":" + attr + "=" + item.getInt(field, index) + "\r\n"; break;
        case PIMItem.DATE: {
          long t = item.getDate(field, index);
          // The stored date is moved by timeOffset(item, true) hours before formatting, so it
          // undoes the shift applied when writing. format is the code handed to
          // AppConfig.formatDate by the caller, for example 3 for a birthday and 5 for event
          // times.
          results += field + ":" + attr + "=" + AppConfig.formatDate(AppConfig.shiftDate(t, timeOffset(item, true), Calendar.HOUR_OF_DAY, Config.timeZone), format, Config.timeZone) + "\r\n";
          break;
        }
        case PIMItem.STRING_ARRAY:  String[] values = item.getStringArray(field, index);
                                    // Only the address field, or field 0x01000000, of a contact
                                    // carries its attribute inside the field part. This keeps
                                    // arrays stored under several attributes apart: element 2 of
                                    // ADDR under attribute a becomes "ADDR-a:2=value".
                                    String arrayLinkIndex = (item instanceof Contact)
                                                            && (field == Contact.ADDR || field == 0x01000000)
                                                              ? "-" + attr
                                                              : "";
                                    // Array lines put the element index where other lines put the
                                    // attribute, and elements the list does not support are
                                    // skipped.
                                    if (values != null)
                                      for (int i = 0; i < values.length; i++)
                                        if (list.isSupportedArrayElement(field, i))
                                          results += field + arrayLinkIndex + ":" + i + "=" + (values[i] != null ? values[i] : "") + "\r\n";
              break;
        default: throw new PIMException("Field type " + fieldType + " not supported yet");
      }
    } catch (Exception e) { }
    return results;
  }
  // Serialize item to text format.
  public final String exportItem(PimListHolder list, PIMItem item) {
    // The text comes from serializeItem and is then passed through AppConfig.cleanup. updateEntry
    // stores this exact string as the entry value.
    String results = serializeItem(list, item);
    results = AppConfig.cleanup(results);
    return results;
  }
  static private boolean isPreferred(PIMItem item, int field, int attr) {
    // True for a contact phone value whose attr has ATTR_PREFERRED set, or whenever the contact
    // reports any preferred index for the field. In the second case it is true for every value of
    // that field, not only the preferred one. Non-contacts and lookup failures give false. Callers
    // use it to strip ATTR_PREFERRED so that preferred values still match their configured
    // attribute.
    boolean pref = false;
    if (item instanceof Contact) {
      try {
        pref = (field == Contact.TEL && AppConfig.hasFlag(attr, Contact.ATTR_PREFERRED)) || ((Contact)item).getPreferredIndex(field) > -1;
      } catch (Exception e) {}
    }
    return pref;
  }
  static private int itemKind(PIMItem item) {
    int kind = PIM.CONTACT_LIST;
    if (item instanceof Event) kind = PIM.EVENT_LIST;
    else if (item instanceof ToDo) kind = PIM.TODO_LIST;
    return kind;
  }
  private String fieldText(PIMItem item, int field, int format) {
    // Returns every value of a field as lines. The configured key "kind-field-attr" decides the
    // path: when that setting is non-empty, the text comes from vcardText; otherwise it comes from
    // formatField. A null item, or any later failure, is swallowed, and the text built so far is
    // returned.
    String results = "";
    int attr = 0;
    try {
      if (item == null) throw new PIMException("Null item arrived");
      int itemIndex;
      String processedAttr = "";
      int itemsAvail = item.countValues(field);
      if (itemsAvail <= 0) return results;
      int kind = itemKind(item);
      String skey = "" + kind + '-' + field + '-';
      // With splitNames on, contact phone values carrying a nonzero attribute are left out, except
      // that a single value with no vCard key still goes through formatField.
      boolean noFN = Config.splitNames && kind == PIM.CONTACT_LIST && field == Contact.TEL;
      if (itemsAvail == 1) {
        attr = item.getAttributes(field, 0);
        // The preferred flag is removed so that, for example, a preferred mobile number uses the
        // same key and attribute as a plain mobile number.
        if (isPreferred(item, field, attr))
          attr = attr & ~Contact.ATTR_PREFERRED;
        int storedData = AppConfig.getString(skey + attr, "").length();
        if (storedData <= 0)
          results += formatField(item, field, attr, 0, format);
        else if (!noFN || attr == 0)
          results += vcardText(item, field, attr);
      }
      else
        for (itemIndex = 0; itemIndex < itemsAvail; itemIndex++) {
          attr = item.getAttributes(field, itemIndex);
          if (isPreferred(item, field, attr))
            attr = attr & ~Contact.ATTR_PREFERRED;
          if (!noFN || attr == 0) {
            if (AppConfig.getString(skey + attr, "").length() > 0) {
              // vcardText emits every line of the item matching the key's signature, not just the
              // current value. processedAttr therefore records each key so that two values sharing
              // an attribute do not duplicate the output.
              if (processedAttr.indexOf(skey + attr + ",") == -1) {
                results += vcardText(item, field, attr);
                processedAttr = processedAttr + skey + attr + ",";
              }
            }
            else if (attr != 0) {
              // attr is an int, so any nonzero value has a bit below 2^32. The loop therefore
              // always calls formatField once for this value and stops at the lowest set bit.
              for (long flag = 1; flag < 0x100000000L; flag = flag << 1)
                if ((attr & flag) != 0) {
                  results += formatField(item, field, attr, itemIndex, format);
                  break;
                }
            }
            else
              results += formatField(item, field, attr, itemIndex, format);
          }
        }
    }
    catch (Exception e) { }
    return results;
  }
  private String vcardText(PIMItem item, int field, int attr) {
    // Builds field lines from the device's own serialized form of the whole item. Only lines
    // containing the signature configured under "kind-field-attr" are used, and each becomes
    // "field:attr=value", where the value is the text after the first colon. Errors are logged and
    // whatever was collected is returned.
    StringBuffer resultBuf = new StringBuffer();
    int kind = itemKind(item);
    String results = "";
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      try {
        PIM pim = PIM.getInstance();
        // Only the first serial format the device offers is used; when it offers none, results
        // stays empty and nothing is emitted.
        String[] interchangeFormats = pim.supportedSerialFormats(kind);
        if (interchangeFormats != null && interchangeFormats.length > 0) {
          pim.toSerialFormat(item, baos, "UTF-8", interchangeFormats[0]);
          results = new String(baos.toByteArray(), "UTF-8").trim();
        }
      }
      finally {
        // The stream is closed even when serialization throws.
        baos.close();
      }
      if (results.length() > 0) {
        String signature = AppConfig.getString("" + kind + '-' + field + '-' + attr, "");
        // These tokens name phone types. A signature line whose remaining parameters mention any
        // of them belongs to a more specific attribute and is skipped here.
        String telAttrs = AppConfig.getString("VCARD-TEL-ATTRS", "HOME;WORK;CELL;CAR;PAGER;VOICE;FAX;VIDEO;VOIP;POC;SWIS;ISDN;INTERNET;X509;PGP");
        // Only when a vCard signature is configured for this attribute
        if (signature.length() > 0) {
          Vector lines = AppConfig.split(results, "\r\n");
          for (int index = 0; index < lines.size(); index++) {
            String line = (String) lines.elementAt(index);
            if (field == Contact.TEL) {
              // drop preference markers
              line = AppConfig.replace(line, ";PREF" ).trim();
              line = AppConfig.replace(line, ";TYPE=PREF" ).trim();
            }
            // If signature found
            if (line.indexOf(signature) > -1) {
              // fieldSign is the upper-cased property part before the colon with the signature
              // taken out, leaving only extra parameters. Example: the signature "TEL" and the
              // line "TEL;HOME:123" leave ";HOME", which is longer than 2 and contains HOME, so
              // the line is dropped; "TEL:123" leaves an empty string and is kept.
              String fieldSign =  AppConfig.replace(AppConfig.substringBefore(line, ':').toUpperCase(), signature);
              String fieldValue = AppConfig.substringAfter(line, ':');
              if ( fieldSign.length() > 2 && field == Contact.TEL) {
                int tokenIndex = 0, count = AppConfig.countTokens(telAttrs, new char[]{';'});
                while (tokenIndex <= count)
                  if (fieldSign.indexOf(AppConfig.token(telAttrs, new char[]{';'}, tokenIndex ++).trim()) != -1) {
                    fieldValue = null; break; }
              }
              if (fieldValue != null) {
                // Reformat dates
                int dataType = item.getPIMList().getFieldDataType(field);
                switch (dataType) {
                  // Dates from the vCard are re-parsed in the configured time zone and rewritten
                  // with code 3 for contact birthdays and 5 for everything else, matching the
                  // codes fieldText callers pass.
                  case PIMItem.DATE:   fieldValue = AppConfig.formatDate(AppConfig.toDate(fieldValue, Config.timeZone), (kind == PIM.CONTACT_LIST) && (field == Contact.BIRTHDAY) ? 3 : 5, Config.timeZone);
                    break;
                }
                resultBuf.append(field).append(':').append(attr).append('=').append(fieldValue).append("\r\n");
              }
            }
          }
        }
      }
    }
    catch (Exception e) {
      AppConfig.log("extField(" + field + "): " + e);
    }
    return resultBuf.toString();
  }
  // Sort serialized data to correct output order.
  private void orderFields(Vector results, Vector v, int[] fieldsOrder) {
    // fill results vector
    for (int index = 0; index < fieldsOrder.length; index++)
      for (int index2 = 0; index2 < v.size(); index2++) {
        // Each entry of fieldsOrder moves at most one line, the first in v whose number before '='
        // equals it, and v is changed in place. Example: v = [HOME=a, MOBILE=b, HOME=c] with the
        // order MOBILE, HOME gives MOBILE=b, HOME=a, then the leftover HOME=c at the end.
        String line = (String) v.elementAt(index2);
        int field = AppConfig.toInt(AppConfig.substringBefore(line, '='));
        if (fieldsOrder[index] == field) {
          results.addElement(line);
          v.removeElementAt(index2);
          break;
        }
      }
    // Append values with not defined order to the end.
    for (int index = 0; index < v.size(); index++)
      results.addElement(v.elementAt(index));
  }
  // Fill item with data corresponding to field.
  private void fillFields(PimListHolder list, PIMItem item, int field, VItem data, int filter, int len, int action) {
    // Writes the incoming lines for one field into the item. Lines come from data.getList, split
    // on CRLF, with the number before '=' naming the attribute (or, for arrays, the element).
    // filter and len go through filterChars and truncate, where -1 means unchanged and unlimited.
    // action 2 replaces matching values, and other values add. Any failure is logged, and the
    // remaining lines of this field are skipped.
    try {
      int dataType = item.getPIMList().getFieldDataType(field);
      if (PIMItem.STRING_ARRAY == dataType) {
        boolean isContact = item instanceof Contact;
        // Attributes under which the string array is stored
        String attrs = AppConfig.getString("" + list.listType + "-" + field, getFieldMask(list.listType, field, ("," + (isContact && (field == Contact.ADDR || field == 0x01000000) ? "0,512,8" : "0") + ",") ));
        // The outer commas are cut off and the token count is taken plus one, so ",0,512,8,"
        // becomes "0,512,8" and three attributes are processed in turn.
        attrs = attrs.substring(1, attrs.length()-1);
        char[] delims = new char[]{','};
        int  attrCount = AppConfig.countTokens(attrs, delims) + 1;
        for (int index = 0; index < attrCount; index++) {
          int attr = AppConfig.toInt(AppConfig.token(attrs, delims, index));
          // The attribute is part of the key only when several attributes are configured,
          // mirroring the "field-attr" naming that formatField uses on export.
          Vector subFields = AppConfig.split(data.getList("" + field + (attrCount > 1 ? "-" + attr : "")), "\r\n");
          int subFieldsCount = subFields.size();
          int values[] = new int[subFieldsCount];
          if (subFieldsCount > 0) {
            for (int index2 = 0; index2 < subFieldsCount; index2++) {
              String value = (String) subFields.elementAt(index2);
              values[index2] = AppConfig.toInt(AppConfig.substringBefore(value, '='));
            }
            // Lines are sorted by their leading element number before the arrays are built.
            Vector res = AppConfig.reorder(values, subFields, false);
            // Slot 0 holds the field id with an empty value, and slots 1 to n hold element indices
            // and values. addStringArrayField depends on this layout.
            String[] arrayValues = new String[subFieldsCount+1];
            int[] arrayFields = new int[subFieldsCount+1];
            boolean empty = true;
            for (int subFieldIndex = 0; subFieldIndex < subFieldsCount+1; subFieldIndex++)
              if (subFieldIndex == 0) {
                arrayFields[0] = field;
                arrayValues[0] = "";
              }
              else {
                String line = (String) res.elementAt(subFieldIndex - 1);
                String value = AppConfig.valuePart(line);
                if (filter != -1)
                  value = filterChars(value, filter);
                arrayFields[subFieldIndex] = AppConfig.toInt(AppConfig.indexPart(line));
                arrayValues[subFieldIndex] = truncate(value, len);
                // A value counts as empty when it is null, empty or a single space. If every
                // element is empty, the array is not added.
                if (arrayValues[subFieldIndex] != null && arrayValues[subFieldIndex].length() > 0 && !" ".equals(arrayValues[subFieldIndex]))
                  empty = false;
              }
            // The old array under this attribute is removed first, so the new array replaces it.
            // When the new array is empty, the old one is deleted and nothing is added back.
            removeMatching(item, field, attr);
            if (Config.nameSplit && !Config.device.model.equals("SGH-GT-S8500") && isContact && field == Contact.NAME && isFieldSupported(list, Contact.FORMATTED_NAME) && !AppConfig.getBoolean("USE_FN_N", false)) {
              removeMatching(item, Contact.FORMATTED_NAME, 0);
              int count = arrayValues.length;
              // The formatted name is the second sorted element followed by a space and then the
              // first. Example: sorted lines "0=Smith" and "1=John" give arrayValues ["", "Smith",
              // "John"] and FN "John Smith". It is written with action 1 after the old formatted
              // name is removed.
              String FN = ( count > 2 ? arrayValues[ 2 ] != null ? arrayValues[2] + " " : "" : "")
                        + ( count > 1 ? arrayValues[ 1 ] != null ? arrayValues[1] : "" : "");
              applyStringField(list, item, Contact.FORMATTED_NAME, 0,  FN, 1);
            }
            if (!empty)
              addStringArrayField(list, item, arrayFields, attr, arrayValues);
          }
        }
      }
      else {
        Vector subFields = AppConfig.split(data.getList("" + field), "\r\n");
        int subFieldsCount = subFields.size();
        int existingCount = item.countValues(field);
        int[] values = new int[subFieldsCount];
        if (subFieldsCount > 0) {
          // By default, lines are sorted by their attribute number. The alternative branch instead
          // applies a fixed preference list of phone attributes.
          if (!Config.plainOrder && !Config.device.modelCode.startsWith("EJP")) {
            for (int index = 0; index < subFieldsCount; index++) {
              String subField = (String) subFields.elementAt(index);
              values[index] = AppConfig.toInt(AppConfig.substringBefore(subField, '='));
            }
            subFields = AppConfig.reorder(values, subFields, false);
          }
          else { // Optimize priority for some types of mobiles.
            Vector results = new Vector();
            int[] fieldsOrder;
            if (!Config.device.modelCode.startsWith("JP-6") && !Config.device.modelCode.startsWith("EJP"))
              fieldsOrder = new int[]{Contact.ATTR_MOBILE, Contact.ATTR_HOME, Contact.ATTR_WORK, Contact.ATTR_FAX, Contact.ATTR_OTHER};
            else {
              fieldsOrder = new int[]{Contact.ATTR_HOME, Contact.ATTR_WORK, Contact.ATTR_MOBILE, Contact.ATTR_FAX, Contact.ATTR_OTHER};
            }
            orderFields(results, subFields, fieldsOrder);
            subFields = results;
          }
        }
        // When the item already holds several values, all of them are removed first. action 2 then
        // drops to 1, because there is nothing left to match and every incoming line is simply
        // added.
        if (subFieldsCount > 0 && existingCount > 1) {
          removeExtras(item, field);
          if (action == 2) action = 1;
        }
        for (int index = 0; index < subFieldsCount; index++) {
          String value = (String) subFields.elementAt(index);
          int attr = AppConfig.toInt(AppConfig.substringBefore(value, '='));
          String fieldValue = AppConfig.substringAfter(value, '=');
          switch (dataType) {
            case PIMItem.BOOLEAN:   applyBooleanField(list, item, field, attr, fieldValue, action); break;
            case PIMItem.INT:       applyIntField    (list, item, field, attr, fieldValue, action); break;
            // Only boolean, int and string fields are handled here; dates and any other type hit
            // the default case and abort this field.
            case PIMItem.STRING:    applyStringField (list, item, field, attr, truncate(filterChars(fieldValue, filter), len), action); break;
            default: throw new PIMException("Unsupported field type arrived");
          }
        }
      }
    } catch (Exception e) { AppConfig.log("fillFields(" + field + "): " + e); }
  }
  private void removeItem(PIMList list, PIMItem item) throws PIMException {
    // The list must be of the same kind as the item, because the cast otherwise fails; items of
    // any other type are ignored.
    if (item instanceof Contact)
      ((ContactList)list).removeContact((Contact)item);
    else if (item instanceof Event)
      ((EventList)list).removeEvent((Event)item);
    else if (item instanceof ToDo)
      ((ToDoList)list).removeToDo((ToDo)item);
  }
  private PIMItem commitItem(PimListHolder list, PIMList pimList, PIMItem item, int action) throws PIMException {
    // On success, the same item instance is returned. A failed commit is logged and rethrown, so
    // runModifications records an error for the record.
    try {
      try { if (itemDelay > 0) Thread.sleep(itemDelay); } catch (Exception e) { }
      item.commit();
    }
    catch (PIMException pe) {
      String msg = pe.getMessage();
      AppConfig.log("*** commit(): " + msg);
      // Only a new item (action 1) is taken out again; a changed one stays as it was
      if (action == 1)
        try { removeItem(pimList, item); } catch (Exception e) { }
      throw pe;
    }
    return item;
  }
  // Index of the value whose attributes equal attr, or -1 (the last match wins).
  static private int findValueIndex(PIMItem item, int field, int attr) {
    // Each stored attribute is compared after ATTR_PREFERRED is stripped. With no values the
    // result is -1, and with one value it is 0 or -1. With several values and attr 0, the first
    // match is returned, because that break leaves the index loop. For a nonzero attr the break
    // only leaves the bit loop, so scanning continues and the last match is returned.
    int result = 0;
    try {
      int avail = item.countValues(field);
      if (avail <= 0)
        result = -1;
      else
        if (avail == 1) {
          int gattr = item.getAttributes(field, 0);
          if (isPreferred(item, field, gattr)) gattr = gattr & ~Contact.ATTR_PREFERRED;
          result = (attr == gattr) ? 0 : -1;
        }
        else {
          boolean found = false;
          for (int index = 0; index < avail; index++)
            try {
              int gattr = item.getAttributes(field, index);
              if (isPreferred(item, field, gattr)) gattr = gattr & ~Contact.ATTR_PREFERRED;
              if (gattr == 0 && gattr == attr) {
                result = index;
                found = true;
                break;
              }
              for (long flag = 1; flag < 0x100000000L; flag <<= 1)
                if ((gattr & flag) != 0 && gattr == attr) {
                  result = index;
                  found = true;
                  break;
                }
            } catch (Exception e) { }
          if (!found) result = -1;
        }
    }
    catch (Exception e) { }
    return result;
  }
  static private boolean removeMatching(PIMItem item, int field, int attr) {
    boolean success = false;
    try {
      // Only one value is removed: the one findValueIndex selects.
      int itemIndex = findValueIndex(item, field, attr);
      if (itemIndex != -1) {
        item.removeValue(field, itemIndex);
        success = true;
      }
    } catch (Exception e) { }
    return success;
  }
  static private boolean removeExtras(PIMItem item, int field) {
    boolean success = false;
    try {
      int itemCount = item.countValues(field);
      // Values are removed from the highest index down so the remaining indices stay valid. A
      // field holding exactly one value is left alone.
      if (itemCount > 1) {
        for (int index = itemCount - 1; index > -1; index -- ) {
          item.removeValue(field, index);
          success = true;
        }
      }
    } catch (Exception e) { }
    return success;
  }
  static final public String getStringField(PimListHolder list, PIMItem item, int field, int attr) {
    // Returns the string at the value whose attributes match attr. It returns "" when list is
    // null, the field is unavailable, nothing matches, the stored string is null or a lookup
    // fails. The sync loops use it to read identifiers and compare them as strings.
    String result = "";
    try {
      if (list != null && isFieldAvailable(list, field, attr)) {
        int itemIndex = findValueIndex(item, field, attr);
        if (itemIndex != -1) result = item.getString(field, itemIndex);
      }
    } catch (Exception e) { }
    return result != null ? result : "";
  }
  static private long getDateField(PimListHolder list, PIMItem item, int field, int attr) {
    // Returns 0 when the field is unavailable, nothing matches or a lookup fails.
    long result = 0;
    try {
      if (list != null && isFieldAvailable(list, field, attr)) {
        int itemIndex = findValueIndex(item, field, attr);
        if (itemIndex != -1) result = item.getDate(field, itemIndex);
      }
    } catch (Exception e) { }
    return result;
  }
  static public final int getIntField(PimListHolder list, PIMItem item, int field, int attr) {
    // Returns -1 when the field is unavailable, nothing matches or a lookup fails. Callers such as
    // unitIndex and alarmMinutes fall back to their defaults on -1.
    int result = -1;
    try {
      if (list != null && isFieldAvailable(list, field, attr)) {
        int itemIndex = findValueIndex(item, field, attr);
        if (itemIndex != -1) result = item.getInt(field, itemIndex);
      }
    } catch (Exception e) {}
    return result;
  }
  static private boolean addBooleanValue(PIMItem item, int field, int attr, String value) throws IOException {
    boolean success = true;
    try {
      // Any text other than exactly "0" is stored as true, including "false" and "".
      boolean boolValue = !"0".equals(value);
      item.addBoolean(field, attr, boolValue );
      success = true;
    }
    catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean setBooleanValue(PIMItem item, int field, int attr, String value) throws IOException {
    boolean success = true;
    try {
      boolean boolValue = !"0".equals(value);
      // Replaces the matching value in place, or adds a value when no value with that attribute
      // exists.
      int itemIndex = findValueIndex(item, field, attr);
      if (itemIndex == -1)
        item.addBoolean(field, attr, boolValue);
      else
        item.setBoolean(field, itemIndex, attr, boolValue);
      success = true;
    }
    catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean applyBooleanField(PimListHolder list, PIMItem item, int field, int attr, String value, int action) {
    boolean success = false;
    // A null value, a blank value or "-1" removes the matching value instead of writing. In that
    // case false is returned even though the removal succeeded.
    boolean isBlank = value == null || value.trim().length() <= 0 || "-1".equals(value.trim());
    try {
      if (!isFieldAvailable(list, field, attr)) throw new IOException("Not supported");
      else
        if (isBlank)
          removeMatching(item, field, attr);
        else
          if (action == 2)
            success = setBooleanValue(item, field, attr, value);
          else
            success = addBooleanValue(item, field, attr, value);
    } catch (Exception e) { }
    return success;
  }
  static private boolean addIntValue(PIMItem item, int field, int attr, String value) throws IOException {
    boolean success = true;
    try {
      // Non-numeric text makes parseInt throw, which is reported as an IOException.
      int intValue = Integer.parseInt(value);
      item.addInt(field, attr, intValue );
      success = true;
    }
    catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean setIntValue(PIMItem item, int field, int attr, String value) throws IOException {
    boolean success = true;
    try {
      int intValue = Integer.parseInt(value);
      int itemIndex = findValueIndex(item, field, attr);
      if (itemIndex == -1)
        item.addInt(field, attr, intValue);
      else
        item.setInt(field, itemIndex, attr, intValue);
      success = true;
    }
    catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean applyIntField(PimListHolder list, PIMItem item, int field, int attr, String value, int action) {
    boolean success = false;
    // Only null, empty and a single space count as blank here. Unlike booleans, "-1" is stored as
    // a number.
    boolean isBlank = value == null || value.length() <= 0 || " ".equals(value);
    try {
      if (!isFieldAvailable(list, field, attr)) throw new IOException("Not supported");
      else
        if (isBlank)
          removeMatching(item, field, attr);
        else
          if (action == 2)
            success = setIntValue(item, field, attr, value);
          else
            success = addIntValue(item, field, attr, value);
    } catch (Exception e) { }
    return success;
  }
  static private boolean addDateValue(PIMItem item, int field, int attr, long value) throws IOException {
    boolean success = true;
    try {
      // Zero and negative times are rejected. applyDateField treats them as a request to remove
      // the value instead.
      if (value <= 0) throw new IOException("Illegal argument arrived");
      // The hour shift for writing, timeOffset(item, false), is applied before storing.
      // formatField applies the reading shift when the value is exported again.
      int timeOffset = timeOffset(item, false);
      if (timeOffset != 0) value = AppConfig.shiftDate(value, timeOffset, Calendar.HOUR_OF_DAY, Config.timeZone);
      item.addDate(field, attr, value);
      success = true;
    } catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean setDateValue(PIMItem item, int field, int attr, long value) throws IOException {
    boolean success = true;
    try {
      if (value <= 0) throw new IOException("Illegal argument arrived");
      int timeOffset = timeOffset(item, false);
      if (timeOffset != 0) value = AppConfig.shiftDate(value, timeOffset, Calendar.HOUR_OF_DAY, Config.timeZone);
      int itemIndex = findValueIndex(item, field, attr);
      if (itemIndex == -1)
        item.addDate(field, attr, value);
      else
        item.setDate(field, itemIndex, attr, value);
      success = true;
    }
    catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean applyDateField(PimListHolder list, PIMItem item, int field, int attr, long value, int action) {
    boolean success = false;
    try {
      // A time of 0 or less removes the value matching attr; action 2 replaces and any other
      // action adds.
      if (!isFieldAvailable(list, field, attr)) throw new IOException("Not supported");
      else
        if (value <= 0)
          removeMatching(item, field, attr);
        else
          if (action == 2)
            success = setDateValue(item, field, attr, value);
          else
            success = addDateValue(item, field, attr, value);
    } catch (Exception e) { }
    return success;
  }
  static private boolean addStringValue(PIMItem item, int field, int attr, String value) throws IOException {
    boolean success = true;
    try {
      // null is rejected. An empty string passes this check and is written as it is.
      if (value == null) throw new IOException("Illegal argument arrived");
      item.addString(field, attr, value);
      success = true;
    }
    catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean setStringValue(PIMItem item, int field, int attr, String value) throws IOException {
    boolean success = true;
    try {
      if (value == null) throw new IOException("Illegal argument arrived");
      // A value with the same attribute is overwritten; otherwise a new value is added.
      int itemIndex = findValueIndex(item, field, attr);
      if (itemIndex == -1)
        item.addString(field, attr, value);
      else
        item.setString(field, itemIndex, attr, value);
      success = true;
    }
    catch (Exception e) { throw new IOException("" + e); }
    return success;
  }
  static private boolean applyStringField(PimListHolder list, PIMItem item, int field, int attr, String value, int action) {
    // Blank values delete the matching value, because existing values are not preserved here.
    return applyStringFieldEx(list, item, field, attr, value, action, false);
  }
  static private boolean applyStringFieldEx(PimListHolder list, PIMItem item, int field, int attr, String value, int action, boolean preserveExistingValue) {
    boolean success = false;
    // With preserveExistingValue set, a blank string is written through set or add like any other
    // value instead of deleting the matching one. applyContact relies on this for the formatted
    // name.
    boolean isBlank = value == null || value.length() <= 0 || " ".equals(value);
    try {
      if (!isFieldAvailable(list, field, attr)) throw new IOException("Not supported");
      else
        if (isBlank && !preserveExistingValue)
          removeMatching(item, field, attr);
        else
          if (action == 2)
            success = setStringValue(item, field, attr, value);
          else
            success = addStringValue(item, field, attr, value);
    } catch (Exception e) { }
    return success;
  }
  static private boolean addStringArrayField(PimListHolder list, PIMItem item, int[] fields, int attr, String[] values) throws IOException {
    boolean success = true;
    try {
      // fields[0] is the field id, and fields[i] with values[i] for i of 1 or more give element
      // index and value. fillFields builds both arrays this way.
      if (fields.length != values.length) throw new IOException("Bad fields[], values[] arrived");
      if (!isFieldSupported(list, fields[0])) throw new IOException("Field " + fields[0] + " not supported");
      // The array is sized by the device; elements never assigned stay null.
      String[] array = new String[list.pimList.stringArraySize(fields[0])];
      for (int index = 1; index < fields.length; index++) {
        try {
          if (list.pimList.isSupportedArrayElement(fields[0], fields[index])) {
            // values is changed in place: null or a single space becomes "".
            if (values[index] == null || " ".equals(values[index]))
              values[index] = "";
            // Empty strings are stored only while EMPTY_TO_ARRAYSTR is on. Its default is true
            // only for the device models in the built-in list; otherwise empty elements stay null.
            if (values[index].length() > 0 ||
              AppConfig.getBoolean("EMPTY_TO_ARRAYSTR", ",SGH-U900,".indexOf("," + Config.device.model + ",") != -1))
              array[( fields[index] )] = values[index];
          }
        }
        catch (Exception e) {  }
      }
      item.addStringArray(fields[0], attr, array);
      success = true;
    }
    catch (Exception e) { throw new IOException("addStringArray " + e); }
    return success;
  }
  private String contactArrayText(PimListHolder list, Contact item) {
    // Builds the main contact lines in a fixed field order, with format code 3 for the birthday
    // and -1 elsewhere.
    StringBuffer vitems = new StringBuffer();
    String uid = getStringField(list, item, Contact.UID, 0);
    // && binds tighter than ||. So label|uid is written whenever platform flag 1 is clear, even
    // with an empty uid. With the flag set, it needs a non-empty uid that does not contain
    // "unknown"; otherwise a bare "UI=" line is written.
    if (uid.length() > 0 && uid.indexOf("unknown") == -1 || !AppConfig.hasFlag(AppContext.platformFlags, 1))
      vitems.append("UI=").append(list.label).append("|").append(uid).append("\r\n");
    else
      vitems.append("UI=").append("\r\n");
    vitems.append(fieldText(item, Contact.TEL, -1));
    if (Config.splitNames) vitems.append(vcardText(item, Contact.TEL, 0));
    vitems.append(fieldText(item, Contact.EMAIL, -1));
    vitems.append(fieldText(item, Contact.NICKNAME, -1));
    vitems.append(fieldText(item, Contact.BIRTHDAY, 3));
    vitems.append(fieldText(item, Contact.ADDR, -1));
    if (Config.extendedAddress && isFieldSupported(list, 0x01000000))
      vitems.append(fieldText(item, 0x01000000, -1));
    vitems.append(fieldText(item, Contact.NOTE, -1));
    vitems.append(fieldText(item, Contact.ORG, -1));
    vitems.append(fieldText(item, Contact.TITLE, -1));
    vitems.append(fieldText(item, Contact.URL, -1));
    return vitems.toString();
  }
  private final StringBuffer buildContactBuffer(PimListHolder list, Contact item) {
    StringBuffer vitems = new StringBuffer("");
    // Contacts outside the first list, or marked by int field 0x01000000 equal to 1 under
    // altUnits, get the short form: identifier, phones, emails and one name field.
    if (list.listIndex != 0 || (Config.altUnits && getIntField(list, item, 0x01000000, 0) == 1))
    {
      String uid = getStringField(list, item, Contact.UID, 0);
      if (uid.length() > 0 && uid.indexOf("unknown") == -1 || !AppConfig.hasFlag(AppContext.platformFlags, 1))
        vitems.append("UI=").append(list.label).append("|").append(uid).append("\r\n");
      else
        vitems.append("UI=").append("\r\n");
      vitems.append(fieldText(item, Contact.TEL, -1));
      if (Config.splitNames) vitems.append(vcardText(item, Contact.TEL, 0));
      vitems.append(fieldText(item, Contact.EMAIL, -1));
      vitems.append(fieldText(item, Config.altUnits ? Contact.NAME : Contact.FORMATTED_NAME, -1));
      return vitems;
    }
    vitems.append(contactArrayText(list, item));
    if (Config.combinedName)
      vitems.append(AppConfig.replace(AppConfig.replace(fieldText(item, Contact.FORMATTED_NAME, -1), "105:0=", "106:0="), "105:0=", "106:1="));
    else
      if (AppConfig.getBoolean("MERGE_NAME_FNAME", false) && Config.extendedAddress) {
        if (Config.nameSingle)
        {
          if (AppConfig.getString("USE_ONLY_105", ",KF600,KS360,").indexOf("," + Config.device.model + ",") != -1 && isFieldSupported(list, Contact.FORMATTED_NAME))
            vitems.append(fieldText(item, Contact.FORMATTED_NAME, -1));
          else
            vitems.append(fieldText(item, Contact.NAME, -1));
        }
        else
        {
          // NAME lines are read when the field is supported, and then the formatted name is placed
          // on the "106:1=" line. Example: sData "106:0=Smith" with FN "John Smith" has no
          // "106:1=" line, so "106:1=John Smith" is appended.
          String sData = isFieldSupported(list, Contact.NAME) ? fieldText(item, Contact.NAME, -1) : "";
          String FN = getStringField(list, item, Contact.FORMATTED_NAME, 0);
          if  (FN.length() > 0) {
            if (sData.indexOf("106:1=") != -1)
              sData = AppConfig.replace(sData, "106:1=", "106:1=" + FN);
            else
              sData = sData + "106:1=" + FN + "\r\n";
          }
          // Both name lines are always present afterwards, possibly empty, so the receiving side
          // sees a fixed pair.
          if (sData.indexOf("106:1=") == -1)
            sData = sData + "106:1=\r\n";
          if (sData.indexOf("106:0=") == -1)
            sData = sData + "106:0=\r\n";
          vitems.append(sData);
        }
      }
      else {
        if (AppConfig.getBoolean("USE_FN_N", false)) {
          vitems.append(fieldText(item, Contact.NAME, -1));
          vitems.append(fieldText(item, Contact.FORMATTED_NAME, -1));
        }
        else
          if ((!Config.splitNames && isFieldSupported(list, Contact.NAME)) || (Config.splitNames && findValueIndex(item, Contact.NAME, 0) != -1))
            vitems.append(fieldText(item, Contact.NAME, -1));
          else
            vitems.append(fieldText(item, Contact.FORMATTED_NAME, -1));
      }
    if (Config.altUnits && isFieldSupported(list, 0x01000007))
      vitems.append(fieldText(item, 0x01000007, -1));
    return vitems;
  }
  public final boolean isItemOutOfRange(PimListHolder list, PIMItem item) {
    boolean outOfRange = false;
    long start = 0, legal = 0, now=0;
    try {
      now = new Date().getTime();
      // The cutoff is today minus CALENDAR_MAX_DAY_AGO days (27 under shortHistory, otherwise 62),
      // normalized in the configured time zone. Example: with 62 days, an event starting 70 days
      // ago is out of range, while one starting 10 days ago is not.
      legal = AppConfig.normalize(AppConfig.shiftDate(now, -1 * AppConfig.getInt("CALENDAR_MAX_DAY_AGO", Config.shortHistory ? 27 : 62), Calendar.DAY_OF_MONTH, Config.timeZone), Config.timeZone);
      if (item instanceof Event) {
        start = AppConfig.normalize(getDateField(list, item, Event.START, 0), Config.timeZone);
        // A missing date reads as 0 and is never out of range; contacts are never out of range
        // either.
        outOfRange = (start > 0 && start < legal);
      }
      else
        if (item instanceof ToDo) {
          start = AppConfig.normalize(getDateField(list, item, ToDo.DUE, 0), Config.timeZone);
          outOfRange = (start > 0 && start < legal);
        }
    } catch (Exception e) { AppConfig.log("itemOutOfRange(): " + e.getMessage()); }
    if (outOfRange) AppConfig.log("start < legal: " + AppConfig.formatDate(start, 3, Config.timeZone) + " < " + AppConfig.formatDate(legal, 3, Config.timeZone));
    return outOfRange;
  }
  public final boolean isVItemOutOfRange(VItem vitem) {
    boolean outOfRange = false;
    long start = 0, legal = 0;
    try {
      legal = AppConfig.normalize(AppConfig.shiftDate(new Date().getTime(), -1 * AppConfig.getInt("CALENDAR_MAX_DAY_AGO", Config.shortHistory ? 27 : 62), Calendar.DAY_OF_MONTH, Config.timeZone), Config.timeZone);
      // Checks the same cutoff as isItemOutOfRange, but on an incoming record. The start of a
      // Meeting or the due date of a Task is parsed with date code 3.
      if ("#=Meeting".equals(vitem.kind)) {
        start = AppConfig.parseDate(vitem.getValue(Event.START), 3, Config.timeZone);
        outOfRange = (start > 0 && start < legal);
      }
      else
        if ("#=Task".equals(vitem.kind)) {
          start = AppConfig.parseDate(vitem.getValue(ToDo.DUE), 3, Config.timeZone);
          outOfRange = (start > 0 && start < legal);
        }
    } catch (Exception e) { AppConfig.log("vitemOutOfRange(): " + e.getMessage()); }
    if (outOfRange) AppConfig.log(AppConfig.formatDate(start, 3, Config.timeZone) + " < " + AppConfig.formatDate(legal, 3, Config.timeZone));
    return outOfRange;
  }
  private int alarmMinutes(PimListHolder list, PIMItem item) {
    // Returns how many minutes one stored alarm unit is worth. eventText multiplies by it, and
    // applyMeeting divides by the same factor when writing.
    int alarmMinutes = 1;
    String units = AppConfig.getString("" + list.listType + "-" + Event.ALARM + "-UNITS", "");
    if (units.length() <= 0) {
      // When the key holds no string, getInt on the same key supplies the factor: 60 under
      // altUnits and 1 otherwise.
      alarmMinutes = AppConfig.getInt("" + list.listType + "-" + Event.ALARM + "-UNITS", Config.altUnits ? 60 : 1);
    }
    else {
      // Otherwise the setting reads "field:attr" and points at an int field on the item that holds
      // the unit code. Codes 1 to 4 stand for an hour, a day, a week and 31 days in minutes.
      // Example: code 2 with a stored alarm of 3 gives 3 × 1440 = 4320 minutes.
      int field = AppConfig.toInt(AppConfig.substringBefore(units, ':'));
      int attr = AppConfig.toInt(AppConfig.substringAfter(units, ':'));
      switch (getIntField(list, item, field, attr)) {
        case 1:	alarmMinutes = 60; break;
        case 2:	alarmMinutes = 1440; break;
        case 3: alarmMinutes = 10080; break;
        case 4: alarmMinutes = 44640; break;
        default:alarmMinutes = 1; break;
      }
    }
    return alarmMinutes;
  }
  private int unitIndex(PimListHolder list, int unitType) {
    int index = 1;
    // Finds the position of unitType in the comma list under "listType-PRIORITY-UNITS", and
    // returns 1 when it is absent. Example: with "1,5,9", priority 9 gives 2, while 7 or a missing
    // priority (-1) gives 1.
    Vector units = AppConfig.split(AppConfig.getString("" + list.listType + "-" + ToDo.PRIORITY + "-UNITS", ""),  ",");
    if (units != null) {
      for (int i = 0; i < units.size(); i++)
        if (unitType == AppConfig.toInt((String)units.elementAt(i))) {
          index = i;
          break;
        }
    }
    return index;
  }
  private int unitValue(PimListHolder list, int unitIndex) {
    int unit = -1;
    Vector units = AppConfig.split(AppConfig.getString("" + list.listType + "-" + ToDo.PRIORITY + "-UNITS", ""),  ",");
    // This is the reverse of unitIndex. With more than two entries, an index up to 2 picks that
    // entry and any larger index falls back to the first. Example: with "1,5,9", index 2 gives 9
    // and index 4 gives 1. A negative index gives -1, which makes applyTask skip the priority.
    if (units != null && unitIndex > -1) {
      if (units.size() > 2 && unitIndex <= 2)
        unit = AppConfig.toInt((String)units.elementAt(unitIndex));
      else
        if (units.size() > 0)
          unit = AppConfig.toInt((String)units.elementAt(0));
    }
    return unit;
  }
  private final StringBuffer eventText(PimListHolder list, Event item) {
    StringBuffer vitems = new StringBuffer("");
    String uid = getStringField(list, item, Event.UID, 0);
    if (uid.length() > 0 && uid.indexOf("unknown") == -1 || !AppConfig.hasFlag(AppContext.platformFlags, 1))
      vitems.append("UI=").append(list.label).append("|").append(uid).append("\r\n");
    else
      vitems.append("UI=").append("\r\n");
    // Start and end use date code 5, matching what applyMeeting parses.
    vitems.append(fieldText(item, Event.START, 5));
    vitems.append(fieldText(item, Event.END, 5));
    vitems.append(fieldText(item, Event.LOCATION, -1));
    vitems.append(fieldText(item, Event.NOTE, -1));
    // The summary line is always written, with an empty value when there is none, unlike fields
    // emitted through fieldText.
    vitems.append(Event.SUMMARY).append(":").append(0).append("=").append(getStringField(list, item, Event.SUMMARY, 0)).append("\r\n");
    int alarm_attr = AppConfig.getInt("" + list.listType + "-" + Event.ALARM + "-ATTR", 0);
    // The stored alarm is read under the configured attribute and converted to minutes by
    // alarmMinutes.
    int alarm = getIntField(list, item, Event.ALARM, alarm_attr) * alarmMinutes(list, item);
    vitems.append(Event.ALARM).append(":").append(alarm_attr).append("=").append(alarm).append("\r\n");
    return vitems;
  }
  private final StringBuffer todoText(PimListHolder list, ToDo item) {
    StringBuffer vitems = new StringBuffer("");
    String uid = getStringField(list, item, ToDo.UID, 0);
    if (uid.length() > 0 && uid.indexOf("unknown") == -1 || !AppConfig.hasFlag(AppContext.platformFlags, 1))
      vitems.append("UI=").append(list.label).append("|").append(uid).append("\r\n");
    else
      vitems.append("UI=").append("\r\n");
    vitems.append(fieldText(item, ToDo.COMPLETED, -1));
    vitems.append(fieldText(item, ToDo.COMPLETION_DATE, 5));
    if (!Config.noStartField) vitems.append(fieldText(item, ToDo.DUE, 5));
    if (Config.extraField) vitems.append(fieldText(item, 0x01000000, 5));
    vitems.append(fieldText(item, ToDo.NOTE, -1));
    vitems.append(fieldText(item, ToDo.SUMMARY, -1));
    // The priority is reported as its position in the unit list under the "105:0=" label, and only
    // when the list supports PRIORITY or forceRecurrence is set.
    if (isFieldSupported(list, ToDo.PRIORITY) || Config.forceRecurrence) vitems.append("105:0=").append(unitIndex(list, getIntField(list, item, ToDo.PRIORITY, 0))).append("\r\n");
    return vitems;
  }
  final String serializeItem (PimListHolder list, PIMItem item) {
    // Unknown item types and any failure give an empty string; failures are also logged.
    StringBuffer vitem = null;
    try {
      if (item instanceof Contact)
        vitem = buildContactBuffer(list, (Contact) item);
      else if (item instanceof Event)
        vitem = eventText(list, (Event) item);
      else if (item instanceof ToDo)
        vitem = todoText(list, (ToDo) item);
    } catch (Exception e) {
      AppConfig.log("getPIMItem(): " + e + "\n");
    }
    return vitem != null ? vitem.toString() : "";
  }
  private String filterChars(String value, int filter) {
    String result = value;
    try {
      // Filter 0 keeps '0' through ':' plus '.'; ':' directly follows '9' in character order, so
      // it passes too. Filter 1 keeps the same range plus + * # p P w W; for example "+1 (555)
      // 01-23" becomes "+15550123". Filter 6 removes commas and semicolons. Any other filter, such
      // as -1, returns the value unchanged. A null value yields "" for filters 0, 1 and 6.
      switch (filter) {
        case 0:
          result = "";
          for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (('0' <= c && c <= ':') || c=='.') result += c;
          }
          break;
        case 1:
          result = "";
          for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (('0' <= c && c <= ':') || c == '+' || c == '*' || c == '#' || c == 'p' || c == 'P' || c == 'w' || c == 'W') result += c;
          }
          break;
        case 6:
          result = "";
          for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (!(c==',' || c==';')) result += c;
          }
          break;
      }
    }
    catch (Exception e) {}
    return result;
  }
  private String truncate(String value, int limit) {
    String ret = value;
    // A limit of -1 disables truncation, and null passes through.
    if (ret != null && limit != -1 && ret.length() > limit)
      ret = ret.substring(0, limit);
    return ret;
  }
  private final void applyContact(PIMItem pimItem, VItem data, int listIndex, int action) {
    // The list holder is looked up by type and index, so later isFieldAvailable checks use that
    // list's masks and capabilities.
    PimListHolder list = AppState.listFor(PIM.CONTACT_LIST, listIndex);
    // Contacts in the first list that are not marked by field 0x01000000 under altUnits get every
    // field. Any other contact only gets phones and one name field, matching what
    // buildContactBuffer exports for them.
    if (listIndex == 0 && (!Config.altUnits || getIntField(list, pimItem, 0x01000000, 0) != 1)) {
        // Phone numbers use filter 1, so only dialable characters are kept; name fields use filter
        // 6.
        fillFields(list, pimItem, Contact.TEL, data, 1, -1, action);
        if (Config.altUnits && isFieldSupported(list, 0x01000007))
            fillFields(list, pimItem, 0x01000007, data, -1, -1, action);
        fillFields(list, pimItem, Contact.EMAIL, data, -1, -1, action);
        if (Config.combinedName)
            fillFields(list, pimItem, Contact.FORMATTED_NAME, data, 6, -1, action);
        else
            if (AppConfig.getBoolean("MERGE_NAME_FNAME", false) && Config.extendedAddress) {
                if (Config.nameSingle)
                {
                  if (AppConfig.getString("USE_ONLY_105", ",KF600,KS360,").indexOf("," + Config.device.model + ",") != -1 && isFieldSupported(list, Contact.FORMATTED_NAME))
                    fillFields(list, pimItem, Contact.FORMATTED_NAME, data, 6, -1, action);
                  else
                    fillFields(list, pimItem, Contact.NAME, data, 6, -1, action);
                }
                else
                {
                  if (isFieldSupported(list, Contact.FORMATTED_NAME))
                  {
                      // The formatted name is taken from element "1" of the incoming NAME data,
                      // falling back to the LG_DEF_FN setting when empty. It is written with
                      // preservation on, so an empty result still overwrites instead of deleting.
                      String str = data.getValue(Contact.NAME + "", "1");
                      str = filterChars(str, 6);
                      str = truncate(str, -1);
                      if (str.length() <= 0)
                        str = AppConfig.getString("LG_DEF_FN", "");
                      applyStringFieldEx(list, pimItem, Contact.FORMATTED_NAME, 0, str, action, true);
                  }
                  String sData = data.getValue(Contact.NAME + "", "0");
                  sData = filterChars(sData, 6);
                  sData = truncate(sData, -1);
                  // The structured name is written only when element "0" has text left after
                  // filtering.
                  if (isFieldSupported(list, Contact.NAME) && sData.length() > 0)
                    fillFields(list, pimItem, Contact.NAME, data, 6, -1, action);
                }
            }
            else
            {
              if (AppConfig.getBoolean("USE_FN_N", false)) {
                fillFields(list, pimItem, Contact.NAME, data, 6, -1, action);
                fillFields(list, pimItem, Contact.FORMATTED_NAME, data, 6, -1, action);
              }
              else
                fillFields(list, pimItem, isFieldSupported(list, Contact.NAME) ? Contact.NAME : Contact.FORMATTED_NAME, data, 6, -1, action);
            }
        String nickname = data.getValue(Contact.NICKNAME);
        // An empty nickname removes the stored nickname instead of writing a blank.
        if (nickname.length() > 0)
            applyStringField(list, pimItem, Contact.NICKNAME, 0, nickname, action);
        else
            removeMatching(pimItem, Contact.NICKNAME, 0);
        // The birthday is parsed with date code 6. A result of 0 or less makes applyDateField
        // remove the stored birthday.
        applyDateField  (list, pimItem, Contact.BIRTHDAY, 0, AppConfig.parseDate(data.getValue(Contact.BIRTHDAY), 6, Config.timeZone), action);
        fillFields      (list, pimItem, Contact.ADDR, data, -1, -1, action);
        if (Config.extendedAddress && isFieldSupported(list, 0x01000000))
          fillFields(list, pimItem, 0x01000000, data, -1, -1, action);
        fillFields      (list, pimItem, Contact.NOTE,   data, -1, -1, action);
        fillFields      (list, pimItem, Contact.ORG,    data, -1, -1, action);
        fillFields      (list, pimItem, Contact.TITLE,  data, -1, -1, action);
        fillFields      (list, pimItem, Contact.URL,    data, -1, -1, action);
    }
    else {
        fillFields      (list, pimItem, Contact.TEL, data, 1, -1, action);
        if (Config.altUnits)
            fillFields      (list, pimItem, Contact.NAME, data, 6, -1, action);
        else
            fillFields      (list, pimItem, Contact.FORMATTED_NAME, data, 6, -1, action);
    }
  }
  private final void applyMeeting(PIMItem pimItem, VItem data, int listIndex, int action) throws PIMException {
    PimListHolder list = AppState.listFor(PIM.EVENT_LIST, listIndex);
    String start = data.getValue(Event.START), end = data.getValue(Event.END);
    // Both times are parsed with code 5. A start after a present end is rejected before anything
    // is written, and fillPIMItem reports it as an IOException.
    long startTime = AppConfig.parseDate(start, 5, Config.timeZone), endTime = AppConfig.parseDate(end, 5, Config.timeZone);
    if (endTime > 0 && startTime > endTime)
      throw new PIMException(start + " should be before " + end );
    // Under shortHistory, an update first drops the old end time, so an end left unset below does
    // not survive.
    if (Config.shortHistory && (action == 2))
      removeMatching(pimItem, Event.END, 0);
    applyDateField  (list, pimItem, Event.START,         0, startTime, action);
    // With splitNames, an end equal to the start is not written at all.
    if (startTime != endTime || !Config.splitNames)
      applyDateField  (list, pimItem, Event.END,         0, endTime, action);
    String summary = data.getValue(Event.SUMMARY);
    // An empty summary is replaced by "Meeting" so the event always has a title.
    if (summary.length() <= 0) summary = "Meeting";
    applyStringField(list, pimItem, Event.SUMMARY, 0, summary, action);
    fillFields      (list, pimItem, Event.LOCATION, data, -1, -1, action);
    fillFields      (list, pimItem, Event.NOTE,     data, -1, -1, action);
    int alarm_attr = AppConfig.getInt("" + list.listType + "-" + Event.ALARM + "-ATTR", 0);
    int alarm = AppConfig.toInt(data.getValue(Event.ALARM));
    // The old alarm is always removed first, so a zero or missing incoming alarm leaves the event
    // without one.
    removeMatching(pimItem, Event.ALARM, alarm_attr);
    if (alarm > 0) {
      String u = AppConfig.getString("" + list.listType + "-" + Event.ALARM + "-UNITS", "");
      // Without a unit setting, minutes are converted by the same factor that alarmMinutes uses.
      // Example: 120 minutes under altUnits becomes 2, and integer division turns 90 into 1.
      if (u.length() <= 0)
        alarm = alarm / (Config.altUnits ? 60 : 1);
      applyIntField   (list, pimItem, Event.ALARM,
        alarm_attr, alarm+"", action);
      // With a unit setting, the alarm is stored in raw minutes and the unit field is set to 0;
      // alarmMinutes maps 0 to a factor of 1.
      if (u.length() > 0)
        applyIntField  (list, pimItem, AppConfig.toInt(AppConfig.substringBefore(u, ':')), AppConfig.toInt(AppConfig.substringAfter(u, ':')), "0", action);
    }
  }
  private final void applyTask(PIMItem pimItem, VItem data, int listIndex, int action) {
    PimListHolder list = AppState.listFor(PIM.TODO_LIST, listIndex);
    if (!Config.noStartField)
      applyDateField  (list, pimItem, ToDo.DUE,         0, AppConfig.parseDate(data.getValue(ToDo.DUE), 5, Config.timeZone), action);
    if (!Config.splitNames)
      fillFields      (list, pimItem, ToDo.COMPLETED,   data, -1, -1, action);
    applyDateField  (list, pimItem, ToDo.COMPLETION_DATE, 0, AppConfig.parseDate(data.getValue(ToDo.COMPLETION_DATE), 5, Config.timeZone), action);
    fillFields      (list, pimItem, ToDo.NOTE,          data, -1, -1, action);
    fillFields      (list, pimItem, ToDo.SUMMARY,       data, -1, -1, action);
    // The incoming priority is a unit index, turned back into a device value by unitValue; -1
    // means there is no mapping and leaves the priority untouched.
    int priority = unitValue(list, AppConfig.toInt(data.getValue(ToDo.PRIORITY)));
    if (priority != -1)
      applyIntField   (list, pimItem, ToDo.PRIORITY,       0, priority+"", action);
  }
  private final void fillPIMItem(PIMItem pimItem, VItem data, int listIndex) throws IOException {
    if (pimItem == null) throw new IOException("Null PIMItem arrived");
    try {
      // The "$A" value is passed down as the action, where 2 replaces matching values and any
      // other value adds.
      int action = AppConfig.toInt(data.getValue("$A"));
      // Records of any other kind leave the item untouched.
      if ("#=Contact".equals(data.kind))
        applyContact(pimItem, data, listIndex, action);
      else
      if ("#=Meeting".equals(data.kind))
        applyMeeting(pimItem, data, listIndex, action);
      else
      if ("#=Task".equals(data.kind))
        applyTask(pimItem, data, listIndex, action);
    } catch (Exception e) {
      // Every failure is rethrown as an IOException with this prefix, so the sync loops record an
      // error for the record.
      throw new IOException("fillPIMItem(): " + e);
    }
  }
  private void updateEntry(PimListHolder list, PIMItem pimItem, VItem data) {
    // Nothing is recorded while platform flag 1 is set.
    if (AppConfig.hasFlag(AppContext.platformFlags, 1)) return;
    boolean isService = AppConfig.hasFlag(AppContext.sessionFlags, 64);
    int action = AppConfig.toInt(data.getValue("$A"));
    String UI  = AppState.resolveLabel(data.getValue("UI"));
    String ID  = data.getValue("ID");
    // The value stored is the item's text exported after the commit, so it shows what the device
    // actually kept.
    String value = exportItem(list, pimItem);
    SettingEntry entry = null;
    // Action 3 is a deletion, and deletions are removed from list.values by runModifications
    // instead.
    if (action == 3) {
      AppConfig.log("*** addTo(DELETE): wrong action occurred");
      return;
    }
    // Try to find entry
    for (int index = 0; index < list.values.size(); index++)
    {
      // An entry matches on its ID only when session flag 64 is clear; with the flag set, every
      // call appends a new entry.
      entry = (SettingEntry) list.values.elementAt(index);
      if ( isService || !entry.id.equals(ID) )
        entry = null;
      else {
        // The first entry with the same ID is updated in place, and the search stops there.
        entry.ui  = UI;
        entry.value = value;
        entry.state  = 1;
        entry.action = (byte) action;
        break;
      }
    }
    if (entry == null) {
      entry = new SettingEntry(UI, ID, value, (byte) 1, (byte) 1);
      list.values.addElement(entry);
    }
  }
  private VItem takeVItem(String UI, Vector v) {
    // Returns the first record whose resolved "UI" equals the given identifier and removes it from
    // v. Each record is therefore applied at most once, and the caller can stop once v is empty.
    // It returns null when none matches.
    for (int index = 0, s = v.size(); index < s; index++) {
      VItem item = ((VItem) v.elementAt(index));
      if (UI.equals(AppState.resolveLabel(item.getValue("UI")))) {
        v.removeElementAt(index);
        return item;
      }
    }
    return null;
  }
  public final void runModifications(int pimListID, Vector mod[], Vector ins[]) {
    try {
      // With neither array holding any lists, the method logs and returns without touching the
      // device.
      if ((ins == null || ins.length <= 0) && (mod == null || mod.length <= 0))
        throw new PIMException("No data arrived");
      VItem vitem = null;
      int processed = 0, total;
      int errorCode = -1, action = -1;
      SyncProgress sc = null;
      // These counters are raised for every device item matched to a record, whatever the outcome.
      // The SyncProgress.current counters below are raised only on success.
      sc = StatusBar.current().stateExtra;
      // Modification
      for (int listIndex = 0; mod != null && listIndex < mod.length; listIndex++) {
        total = mod[listIndex].size();
        if (total <= 0) continue;
        PimListHolder list = AppState.listFor(pimListID, listIndex);
        CalendarCanvas cc = StatusBar.current();
        int view = 0;
        try { view = cc.getView(); } catch (Exception ee) {}
        // The busy state covers only opening the list and is cleared even when opening throws.
        AppState.setBusy(true, cc, view, pimListID);
        PIMList pimList = null;
        try {
          pimList = openList(list);
        }
        finally { AppState.setBusy(false, cc, view, pimListID); }
        try {
          String uid;
          // The whole device list is walked, and each item's identifier field, chosen by
          // AppState.selectorFor, is used to claim a matching record.
          for (Enumeration iter = pimList.items(); iter.hasMoreElements(); ) {
            try {
              // Returning here still runs the finally block below, so the list is closed in reopen
              // mode.
              if (AppState.abort) return;
              if (mod[listIndex].size() <= 0) break;
              // errorCode starts at 0 for each item and becomes -1 only after a successful update
              // or delete. An item with no matching record skips the error check through continue,
              // while a matched record whose action is neither 2 nor 3 keeps 0 and is reported as
              // an error.
              errorCode = 0;
              PIMItem item = (PIMItem) iter.nextElement();
              uid = getStringField(list, item, AppState.selectorFor(pimListID), 0);
              vitem = takeVItem(uid, mod[listIndex]);
              if (vitem == null) continue;
              action = AppConfig.toInt(vitem.getValue("$A"));
              switch (pimListID) {
                case PIM.CONTACT_LIST:
                  if (sc != null) sc.contacts++;
                  switch (action) {
                    case 2:
                          PIMItem pimItem = item;
                          // The existing item is filled and committed with action 2. A failed
                          // commit therefore leaves it in the list, and the error is recorded.
                          fillPIMItem(pimItem, vitem, list.listIndex);
                          pimItem = commitItem(list, pimList, pimItem, action);
                          updateEntry(list, pimItem, vitem);
                          processed++;
                          errorCode = -1;
                          if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                            if (SyncProgress.current != null) SyncProgress.current.contacts++;
                          break;
                    case 3:
                          removeItem(pimList, item);
                          // After a device deletion, the entry keyed by the same identifier is
                          // removed from the holder's values, and a missing entry is only logged.
                          int aindex = AppState.indexOfLabel(list.values, uid);
                          if (aindex != -1)
                            list.values.removeElementAt(aindex);
                          else
                            AppConfig.log("***Contact not removed from list\n");
                          processed++;
                          errorCode = -1;
                          if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                            if (SyncProgress.current != null) SyncProgress.current.contacts++;
                  }
                  break;
                case PIM.EVENT_LIST:
                  if (sc != null) sc.events++;
                  switch (action) {
                    case 2:
                          PIMItem pimItem = item;
                          fillPIMItem(pimItem, vitem, list.listIndex);
                          pimItem = commitItem(list, pimList, pimItem, action);
                          updateEntry(list, pimItem, vitem);
                          processed++;
                          errorCode = -1;
                          if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                            if (SyncProgress.current != null) SyncProgress.current.others++;
                          break;
                    case 3:
                          removeItem(pimList, item);
                          int aindex = AppState.indexOfLabel(list.values, uid);
                          if (aindex != -1)
                            list.values.removeElementAt(aindex);
                          else
                            AppConfig.log("***Event not removed from list\n");
                          processed++;
                          errorCode = -1;
                          if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                            if (SyncProgress.current != null) SyncProgress.current.others++;
                  }
                  break;
                case PIM.TODO_LIST:
                  if (sc != null) sc.todos++;
                  switch (action) {
                    case 2:
                          PIMItem pimItem = item;
                          fillPIMItem(pimItem, vitem, list.listIndex);
                          pimItem = commitItem(list, pimList, pimItem, action);
                          updateEntry(list, pimItem, vitem);
                          processed++;
                          errorCode = -1;
                          if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                            if (SyncProgress.current != null) SyncProgress.current.others++;
                          break;
                    case 3:
                          removeItem(pimList, item);
                          int aindex = AppState.indexOfLabel(list.values, uid);
                          if (aindex != -1)
                            list.values.removeElementAt(aindex);
                          else
                            AppConfig.log("***Todo not removed from list\n");
                          processed++;
                          errorCode = -1;
                          if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                            if (SyncProgress.current != null) SyncProgress.current.others++;
                  }
              }
            }
            catch(Exception e) {
              String msg = e.getMessage();
              // The error code becomes 1 when either of the two codes appears after the first
              // character of the message; any other failure keeps 0. Each failure adds "ID:code"
              // to AppState.errors.
              if (msg != null && (msg.indexOf("0x80000021") > 0 || msg.indexOf("0x8000002f") > 0)) errorCode = 1;
              AppConfig.log("Mod4PIMrun(" + "mod" + "): " + e + "\n");
            }
            if (errorCode != -1)
              AppState.errors.addElement(vitem.getValue("ID") + ':' + errorCode);
          }

          if (total > 0) {
            AppConfig.log(total + " arrived\n");
            AppConfig.log(processed + " modified\n");
          }
          if (total != processed)
            AppConfig.log("*** not all vitems was proceeded");
        }
        finally {
          // The list is closed only in reopen mode; otherwise the handle is kept for the insertion
          // pass and later batches.
          closeListIf(list, reopenPIMLists);
        }
      }

      // Insertion
      processed = 0;
      for (int listIndex = 0; ins != null && listIndex < ins.length; listIndex++) {
        total = ins[listIndex].size();
        if (total <= 0) continue;
        PimListHolder list = AppState.listFor(pimListID, listIndex);
        CalendarCanvas cc = StatusBar.current();
        int view = 0;
        try { view = cc.getView(); } catch (Exception ee) {}
        AppState.setBusy(true, cc, view, pimListID);
        PIMList pimList = null;
        try {
          pimList = openList(list);
        }
        finally { AppState.setBusy(false, cc, view, pimListID); }
        try {
          // Insertions go through the records in order, and records without an ID are skipped with
          // a log line and no error entry.
          for (int i = 0; i < total; i++) {
            if (AppState.abort) return;
            errorCode = 0;
            vitem = ((VItem)ins[listIndex].elementAt(i));
            if (vitem.getValue("ID").length() <= 0) {
              AppConfig.log("*** item without ruid arrived for inserting\n");
              continue;
            }
            action = AppConfig.toInt(vitem.getValue("$A"));
            try {
              if (AppState.abort) return;
              PIMItem pimItem = null;
              String uid;
              switch (pimListID) {
                case PIM.CONTACT_LIST:
                  if (sc != null) sc.contacts++;
                  pimItem = ((ContactList)pimList).createContact();
                  fillPIMItem(pimItem, vitem, list.listIndex);
                  // Action 1 is passed, so a failed commit takes the new item out of the list
                  // again.
                  pimItem = commitItem(list, pimList, pimItem, 1);
                  // Retrieve PIMItem identificator after its insertion.
                  uid = getStringField(list, pimItem, Contact.UID, 0);
                  // The identifier the device assigns on commit becomes the record's "UI", so
                  // updateEntry files it under that identifier. An empty identifier is treated as
                  // a failed insert.
                  if (uid.length() > 0) {
                    vitem.setValue("UI", "", uid);
                    updateEntry(list, pimItem, vitem);
                  }
                  else {
                    throw new PIMException("* Item not commited while inserting");
                  }
                  processed++;
                  errorCode = -1;
                  if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                    if (SyncProgress.current != null) SyncProgress.current.contacts++;
                  break;
                case PIM.EVENT_LIST:
                  if (sc != null) sc.events++;
                  pimItem = ((EventList)pimList).createEvent();
                  fillPIMItem(pimItem, vitem, list.listIndex);
                  pimItem = commitItem(list, pimList, pimItem, 1);
                  // Retrieve PIMItem identificator after its insertion.
                  uid = getStringField(list, pimItem, Event.UID, 0);
                  if (uid.length() > 0) {
                    vitem.setValue("UI", "", uid);
                    updateEntry(list, pimItem, vitem);
                  }
                  else {
                    throw new PIMException("* Item not commited while inserting");
                  }
                  processed++;
                  errorCode = -1;
                  if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                    if (SyncProgress.current != null) SyncProgress.current.others++;
                  break;
                case PIM.TODO_LIST:
                  if (sc != null) sc.todos++;
                  pimItem = ((ToDoList)pimList).createToDo();
                  fillPIMItem(pimItem, vitem, list.listIndex);
                  pimItem = commitItem(list, pimList, pimItem, 1);
                  // Retrieve PIMItem identificator after its insertion.
                  uid = getStringField(list, pimItem, ToDo.UID, 0);
                  if (uid.length() > 0) {
                    vitem.setValue("UI", "", uid);
                    updateEntry(list, pimItem, vitem);
                  }
                  else {
                    throw new PIMException("* Item not commited while inserting");
                  }
                  processed++;
                  errorCode = -1;
                  if (!AppConfig.hasFlag(AppContext.sessionFlags, 8))
                    if (SyncProgress.current != null) SyncProgress.current.others++;
                  break;
              }
            }
            catch(Exception e) {
              String msg = e.getMessage();
              if (msg != null && (msg.indexOf("0x80000021")>0 || msg.indexOf("0x8000002f") > 0)) {
                errorCode = 1;
              }
              AppConfig.log("Mod4PIMrun(" + "ins" + "): " + e + "\n");
            }
            if (errorCode != -1)
              AppState.errors.addElement(vitem.getValue("ID") + ':' + errorCode);
          }
        }
        finally {
          // As in the modification pass, the list is closed only in reopen mode, and the finally
          // block also covers the early returns on abort.
          closeListIf(list, reopenPIMLists);
        }
        if (total > 0) {
          AppConfig.log(total + " arrived\n");
          AppConfig.log(processed + " added\n");
        }
      }
    } catch (Exception e)  { AppConfig.log("Mod4PIMrun.run(): " + e + "\n"); }
    return;
  }
}
