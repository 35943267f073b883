/*
 * Stand-in for a Microsoft Exchange server's Exchange Web Services (EWS, /EWS/Exchange.asmx), which
 * cannot be had here. A plain HTTP server (com.sun.net.httpserver) answering the SOAP requests that
 * ews-java-api sends for what the Exchange manager, the Outlook synchronisation and sendMail call:
 * GetFolder (well-known folders of a mailbox), CreateItem (saved in a folder, or sent to the inboxes
 * of known recipients), UpdateItem (SetItemField/DeleteItemField), FindItem (paged or in a
 * CalendarView; restrictions IsEqualTo, Exists, And), GetItem and DeleteItem. Items (tasks,
 * calendar items, messages) are kept in memory with their properties as the client sent them,
 * extended properties included, and a LastModifiedTime set on each create and update; any
 * credentials are accepted. Mailboxes not added get ErrorNonExistentMailbox. Point the Exchange
 * setting exchange_response_url at getUrl(). For tries by hand GET /items lists the items and
 * GET /set?id=..&amp;Body=.. changes one (see browse). Run alone: java standin.ews.EwsStandIn
 * [port] [mailbox ...].
 */
package standin.ews;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves EWS SOAP from one in-memory item map that all mailboxes share; answer and browse reach it
 * under the object's lock. Unlike Exchange, nothing survives stop(), and item ids, folder ids and
 * change keys are readable strings rather than opaque ones.
 */
public class EwsStandIn {

    private static final String SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String M = "http://schemas.microsoft.com/exchange/services/2006/messages";
    private static final String T = "http://schemas.microsoft.com/exchange/services/2006/types";

    /** An item in a mailbox folder: its element name (Task, CalendarItem, Message) and its properties. */
    public static class Item {
        /**
         * Built as "AAMk" plus a counter, not the long opaque id Exchange hands out.
         */
        public final String id;
        /**
         * Mailbox, "/" and the well-known folder name, readable, where Exchange gives an opaque
         * folder id.
         */
        public final String folderId;
        public final String type;
        /** Property elements by local name; extended properties by "ExtendedProperty:" + their name. */
        final Map<String, Element> moProps = new LinkedHashMap<>();
        /**
         * A plain counter. UpdateItem here never compares it with the ChangeKey the client sends,
         * so no conflict is ever reported, where Exchange can refuse a stale change under
         * ConflictResolution NeverOverwrite.
         */
        int miChangeKey = 1;

        Item(String pstrId, String pstrFolderId, String pstrType) {
            id = pstrId;
            folderId = pstrFolderId;
            type = pstrType;
        }

        /** Text of the property (e.g. "Subject", "Body", "StartDate"), null if not set. */
        public String get(String pstrName) {
            Element loProp = moProps.get(pstrName);
            return loProp == null ? null : loProp.getTextContent();
        }

        /** Value of the extended property with this name, null if not set. */
        public String getExtended(String pstrName) {
            Element loProp = moProps.get("ExtendedProperty:" + pstrName);
            return loProp == null ? null : child(loProp, "Value").getTextContent();
        }

        /** Mailbox the item lies in. */
        public String getMailbox() {
            return folderId.substring(0, folderId.lastIndexOf('/'));
        }
    }

    private final HttpServer moServer;
    private final Set<String> moMailboxes = ConcurrentHashMap.newKeySet();
    private final Map<String, Item> moItems = new LinkedHashMap<>();
    private final AtomicLong moNextId = new AtomicLong(1);
    private final Document moStore;

    /** Binds 127.0.0.1:piPort (0 = any free port). */
    public EwsStandIn(int piPort) throws Exception {
        moServer = HttpServer.create(new InetSocketAddress("127.0.0.1", piPort), 0);
        moServer.createContext("/", this::handle);
        moStore = builder().newDocumentBuilder().newDocument();
    }

    public EwsStandIn start() {
        moServer.start();
        return this;
    }

    public void stop() {
        moServer.stop(0);
    }

    /** The service URL, the value for exchange_response_url. */
    public String getUrl() {
        return "http://127.0.0.1:" + moServer.getAddress().getPort() + "/EWS/Exchange.asmx";
    }

    public EwsStandIn addMailbox(String pstrMailbox) {
        moMailboxes.add(pstrMailbox.toLowerCase());
        return this;
    }

    /** The items in a mailbox, in the order they were created. */
    public synchronized List<Item> getItems(String pstrMailbox) {
        List<Item> loItems = new ArrayList<>();
        for (Item loItem : moItems.values()) {
            if (loItem.getMailbox().equalsIgnoreCase(pstrMailbox)) {
                loItems.add(loItem);
            }
        }
        return loItems;
    }

    private static DocumentBuilderFactory builder() {
        DocumentBuilderFactory loFactory = DocumentBuilderFactory.newInstance();
        loFactory.setNamespaceAware(true);
        return loFactory;
    }

    private void handle(HttpExchange poEx) throws IOException {
        try (poEx) {
            if ("GET".equals(poEx.getRequestMethod())) {
                byte[] lbText = browse(poEx.getRequestURI().getPath(), poEx.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8);
                poEx.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
                poEx.sendResponseHeaders(200, lbText.length);
                try (OutputStream loOut = poEx.getResponseBody()) {
                    loOut.write(lbText);
                }
                return;
            }
            String lstrAnswer;
            int liStatus = 200;
            try {
                Document loReq = builder().newDocumentBuilder().parse(poEx.getRequestBody());
                Element loOp = firstChild(child(loReq.getDocumentElement(), "Body"));
                lstrAnswer = envelope(answer(loOp));
            } catch (Exception ex) {
                liStatus = 500;
                lstrAnswer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\"><s:Body><s:Fault><faultcode>s:Client</faultcode>"
                        + "<faultstring>" + esc(String.valueOf(ex)) + "</faultstring></s:Fault></s:Body></s:Envelope>";
            }
            byte[] lbBody = lstrAnswer.getBytes(StandardCharsets.UTF_8);
            poEx.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            poEx.sendResponseHeaders(liStatus, lbBody.length);
            try (OutputStream loOut = poEx.getResponseBody()) {
                loOut.write(lbBody);
            }
        }
    }

    /**
     * For tries by hand: GET /items lists every item (mailbox, folder, type, id, properties);
     * GET /set?id=AAMk3&amp;Body=...&amp;Status=Completed sets the text of the named properties of an
     * item (as a user would in Outlook; dates as 2026-01-14T11:00:00Z) and lists it.
     */
    private synchronized String browse(String pstrPath, String pstrQuery) {
        Map<String, String> loSet = new LinkedHashMap<>();
        for (String lstrPair : pstrQuery == null ? new String[0] : pstrQuery.split("&")) {
            int liEq = lstrPair.indexOf('=');
            if (liEq > 0) {
                loSet.put(URLDecoder.decode(lstrPair.substring(0, liEq), StandardCharsets.UTF_8),
                        URLDecoder.decode(lstrPair.substring(liEq + 1), StandardCharsets.UTF_8));
            }
        }
        Item loChanged = "/set".equals(pstrPath) ? moItems.get(loSet.remove("id")) : null;
        if (loChanged != null) {
            for (Map.Entry<String, String> loEntry : loSet.entrySet()) {
                Element loProp = loChanged.moProps.get(loEntry.getKey());
                if (loProp == null) {
                    loProp = moStore.createElementNS(T, "t:" + loEntry.getKey());
                    loChanged.moProps.put(loEntry.getKey(), loProp);
                }
                loProp.setTextContent(loEntry.getValue());
            }
            loChanged.miChangeKey++;
            touch(loChanged);
        }
        StringBuilder loText = new StringBuilder();
        for (Item loItem : moItems.values()) {
            if (loChanged == null || loChanged == loItem) {
                loText.append(loItem.folderId).append(' ').append(loItem.type).append(' ').append(loItem.id);
                for (Map.Entry<String, Element> loProp : loItem.moProps.entrySet()) {
                    Element loValue = child(loProp.getValue(), "Value");
                    loText.append("\n    ").append(loProp.getKey()).append(" = ").append((loValue != null ? loValue : loProp.getValue()).getTextContent());
                }
                loText.append('\n');
            }
        }
        return loText.toString();
    }

    private static String envelope(String pstrBody) {
        // Always reports Exchange2010_SP2, whatever RequestServerVersion the request names.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><s:Envelope xmlns:s=\"" + SOAP + "\"><s:Header><h:ServerVersionInfo MajorVersion=\"14\""
                + " MinorVersion=\"2\" MajorBuildNumber=\"0\" MinorBuildNumber=\"0\" Version=\"Exchange2010_SP2\" xmlns:h=\"" + T + "\"/></s:Header>"
                + "<s:Body>" + pstrBody + "</s:Body></s:Envelope>";
    }

    private synchronized String answer(Element poOp) throws Exception {
        String lstrOp = poOp.getLocalName();
        StringBuilder loOut = new StringBuilder();
        switch (lstrOp) {
            case "GetFolder":
                for (Element loId : children(child(poOp, "FolderIds"))) {
                    String lstrFolder = folderId(loId);
                    if (lstrFolder == null) {
                        loOut.append(error(lstrOp, "ErrorNonExistentMailbox", "The SMTP address has no mailbox associated with it."));
                    } else {
                        String lstrName = lstrFolder.substring(lstrFolder.lastIndexOf('/') + 1);
                        String lstrClass = "tasks".equals(lstrName) ? "TasksFolder" : "calendar".equals(lstrName) ? "CalendarFolder" : "Folder";
                        // Only FolderId and DisplayName are returned. The FolderShape is not read,
                        // so counts such as TotalCount, which Exchange can return, are absent.
                        loOut.append(success(lstrOp, "<m:Folders><t:" + lstrClass + "><t:FolderId Id=\"" + esc(lstrFolder) + "\" ChangeKey=\"1\"/>"
                                + "<t:DisplayName>" + esc(lstrName) + "</t:DisplayName></t:" + lstrClass + "></m:Folders>"));
                    }
                }
                break;
            case "CreateItem": {
                Element loSaved = child(poOp, "SavedItemFolderId");
                String lstrFolder = loSaved == null ? null : folderId(firstChild(loSaved));
                String lstrDisposition = poOp.getAttribute("MessageDisposition");
                for (Element loNew : children(child(poOp, "Items"))) {
                    if (lstrDisposition.startsWith("Send")) {
                        // gesendet: je ein Exemplar in den Posteingang bekannter Empfänger
                        for (String lstrList : new String[] { "ToRecipients", "CcRecipients", "BccRecipients" }) {
                            for (Element loTo : children(child(loNew, lstrList))) {
                                String lstrTo = child(loTo, "EmailAddress").getTextContent().trim().toLowerCase();
                                if (moMailboxes.contains(lstrTo)) {
                                    store(loNew, lstrTo + "/inbox");
                                }
                            }
                        }
                    }
                    if ("SendOnly".equals(lstrDisposition)) {
                        loOut.append(success(lstrOp, "<m:Items/>"));
                    } else if (lstrFolder == null) {
                        loOut.append(error(lstrOp, "ErrorNonExistentMailbox", "The SMTP address has no mailbox associated with it."));
                    } else {
                        loOut.append(success(lstrOp, "<m:Items>" + itemXml(store(loNew, lstrFolder), false) + "</m:Items>"));
                    }
                }
                break;
            }
            case "GetItem":
                for (Element loId : children(child(poOp, "ItemIds"))) {
                    Item loItem = moItems.get(loId.getAttribute("Id"));
                    loOut.append(loItem == null ? error(lstrOp, "ErrorItemNotFound", "The specified object was not found in the store.")
                            : success(lstrOp, "<m:Items>" + itemXml(loItem, true) + "</m:Items>"));
                }
                break;
            case "UpdateItem":
                for (Element loChange : children(child(poOp, "ItemChanges"))) {
                    Item loItem = moItems.get(child(loChange, "ItemId").getAttribute("Id"));
                    if (loItem == null) {
                        loOut.append(error(lstrOp, "ErrorItemNotFound", "The specified object was not found in the store."));
                        continue;
                    }
                    for (Element loUpdate : children(child(loChange, "Updates"))) {
                        Element loUri = firstChild(loUpdate);
                        if ("DeleteItemField".equals(loUpdate.getLocalName())) {
                            loItem.moProps.remove(propKey(loUri));
                        } else {
                            setProp(loItem, firstChild(children(loUpdate).get(1)));
                        }
                    }
                    loItem.miChangeKey++;
                    touch(loItem);
                    loOut.append(success(lstrOp, "<m:Items>" + itemXml(loItem, false) + "</m:Items><m:ConflictResults><t:Count>0</t:Count></m:ConflictResults>"));
                }
                break;
            // DeleteType is not read: the item is always removed outright and never moved to
            // Deleted Items, as Exchange does for MoveToDeletedItems.
            case "DeleteItem":
                for (Element loId : children(child(poOp, "ItemIds"))) {
                    loOut.append(moItems.remove(loId.getAttribute("Id")) == null ? error(lstrOp, "ErrorItemNotFound", "The specified object was not found in the store.")
                            : success(lstrOp, ""));
                }
                break;
            case "FindItem":
                for (Element loId : children(child(poOp, "ParentFolderIds"))) {
                    String lstrFolder = folderId(loId);
                    if (lstrFolder == null) {
                        loOut.append(error(lstrOp, "ErrorNonExistentMailbox", "The SMTP address has no mailbox associated with it."));
                        continue;
                    }
                    loOut.append(success(lstrOp, findItems(poOp, lstrFolder)));
                }
                break;
            default:
                throw new IllegalArgumentException("operation not supported by the stand-in: " + lstrOp);
        }
        return "<m:" + lstrOp + "Response xmlns:m=\"" + M + "\" xmlns:t=\"" + T + "\"><m:ResponseMessages>" + loOut
                + "</m:ResponseMessages></m:" + lstrOp + "Response>";
    }

    private String findItems(Element poOp, String pstrFolder) throws Exception {
        Element loRestriction = child(poOp, "Restriction");
        Element loCalendar = child(poOp, "CalendarView");
        Element loPaged = child(poOp, "IndexedPageItemView");
        List<Item> loFound = new ArrayList<>();
        // SortOrder and ItemShape are not read, so items come in creation order with every stored
        // property, Body included, while Exchange's FindItem returns no Body. A CalendarView here
        // also does not expand recurring series into occurrences.
        for (Item loItem : moItems.values()) {
            if (loItem.folderId.equals(pstrFolder) && (loRestriction == null || matches(loItem, firstChild(loRestriction)))
                    && (loCalendar == null || inView(loItem, loCalendar))) {
                loFound.add(loItem);
            }
        }
        int liOffset = 0;
        int liMax = loFound.size();
        if (loPaged != null) {
            liOffset = Math.min(Integer.parseInt(loPaged.getAttribute("Offset")), loFound.size());
            liMax = Integer.parseInt(loPaged.getAttribute("MaxEntriesReturned"));
        }
        int liEnd = Math.min(loFound.size(), liOffset + liMax);
        StringBuilder loItems = new StringBuilder();
        for (Item loItem : loFound.subList(liOffset, liEnd)) {
            loItems.append(itemXml(loItem, true));
        }
        return "<m:RootFolder IndexedPagingOffset=\"" + liEnd + "\" TotalItemsInView=\"" + loFound.size() + "\" IncludesLastItemInRange=\""
                + (liEnd == loFound.size()) + "\"><t:Items>" + loItems + "</t:Items></m:RootFolder>";
    }

    /** Items whose Start..End overlaps the view's StartDate..EndDate. */
    private static boolean inView(Item poItem, Element poView) {
        String lstrStart = poItem.get("Start");
        String lstrEnd = poItem.get("End");
        if (lstrStart == null || lstrEnd == null) {
            return false;
        }
        return OffsetDateTime.parse(lstrStart).isBefore(OffsetDateTime.parse(poView.getAttribute("EndDate")))
                && OffsetDateTime.parse(lstrEnd).isAfter(OffsetDateTime.parse(poView.getAttribute("StartDate")));
    }

    private static boolean matches(Item poItem, Element poFilter) {
        switch (poFilter.getLocalName()) {
            case "And":
                for (Element loPart : children(poFilter)) {
                    if (!matches(poItem, loPart)) {
                        return false;
                    }
                }
                return true;
            case "Exists":
                return poItem.moProps.containsKey(propKey(firstChild(poFilter)));
            case "IsEqualTo": {
                Element loProp = poItem.moProps.get(propKey(firstChild(poFilter)));
                String lstrConstant = firstChild(child(poFilter, "FieldURIOrConstant")).getAttribute("Value");
                if (loProp == null) {
                    return false;
                }
                Element loValue = child(loProp, "Value");
                // Compares the stored text with the constant as exact strings, while Exchange
                // compares typed values, so the same instant written in another form does not
                // match here.
                return lstrConstant.equals(loValue != null ? loValue.getTextContent() : loProp.getTextContent());
            }
            default:
                // Or, Not, IsGreaterThan and the other restrictions that Exchange supports end
                // here as a SOAP fault with HTTP 500.
                throw new IllegalArgumentException("restriction not supported by the stand-in: " + poFilter.getLocalName());
        }
    }

    /** Key of a property path: the local name for FieldURI (item:Subject -> Subject), "ExtendedProperty:" + name for ExtendedFieldURI. */
    private static String propKey(Element poUri) {
        if ("ExtendedFieldURI".equals(poUri.getLocalName())) {
            return "ExtendedProperty:" + extendedName(poUri);
        }
        String lstrUri = poUri.getAttribute("FieldURI");
        return lstrUri.substring(lstrUri.indexOf(':') + 1);
    }

    private static String extendedName(Element poUri) {
        return poUri.hasAttribute("PropertyName") ? poUri.getAttribute("PropertyName") : poUri.getAttribute("PropertyTag") + poUri.getAttribute("PropertyId");
    }

    private void setProp(Item poItem, Element poProp) {
        Element loCopy = (Element) moStore.importNode(poProp, true);
        String lstrKey = "ExtendedProperty".equals(poProp.getLocalName()) ? "ExtendedProperty:" + extendedName(child(poProp, "ExtendedFieldURI"))
                : poProp.getLocalName();
        poItem.moProps.put(lstrKey, loCopy);
    }

    private Item store(Element poNew, String pstrFolder) {
        Item loItem = new Item("AAMk" + moNextId.getAndIncrement(), pstrFolder, poNew.getLocalName());
        if ("Task".equals(loItem.type)) {
            // wie Exchange: jede Aufgabe hat Status und Fortschritt
            setDefault(loItem, "Status", "NotStarted");
            setDefault(loItem, "PercentComplete", "0");
        }
        for (Element loProp : children(poNew)) {
            setProp(loItem, loProp);
        }
        touch(loItem);
        moItems.put(loItem.id, loItem);
        return loItem;
    }

    /** Sets the time of the last change, as Exchange does, to the millisecond (ews-java-api reads no finer). */
    private void touch(Item poItem) {
        setDefault(poItem, "LastModifiedTime", Instant.ofEpochMilli(System.currentTimeMillis()).toString());
    }

    private void setDefault(Item poItem, String pstrName, String pstrValue) {
        Element loProp = moStore.createElementNS(T, "t:" + pstrName);
        loProp.setTextContent(pstrValue);
        poItem.moProps.put(pstrName, loProp);
    }

    /** The folder id of a FolderId or DistinguishedFolderId (with its mailbox) element, null for an unknown mailbox. */
    private String folderId(Element poId) {
        String lstrId = poId.getAttribute("Id");
        if ("FolderId".equals(poId.getLocalName())) {
            return moMailboxes.contains(lstrId.substring(0, Math.max(0, lstrId.lastIndexOf('/'))).toLowerCase()) ? lstrId : null;
        }
        Element loMailbox = child(poId, "Mailbox");
        String lstrMailbox = loMailbox == null ? "" : child(loMailbox, "EmailAddress").getTextContent().trim().toLowerCase();
        return moMailboxes.contains(lstrMailbox) ? lstrMailbox + "/" + lstrId : null;
    }

    private String itemXml(Item poItem, boolean pbProps) throws Exception {
        StringBuilder loXml = new StringBuilder("<t:" + poItem.type + "><t:ItemId Id=\"" + poItem.id + "\" ChangeKey=\"" + poItem.miChangeKey + "\"/>");
        if (pbProps) {
            loXml.append("<t:ParentFolderId Id=\"").append(esc(poItem.folderId)).append("\" ChangeKey=\"1\"/>");
            Transformer loOut = TransformerFactory.newDefaultInstance().newTransformer();
            loOut.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            for (Element loProp : poItem.moProps.values()) {
                StringWriter loText = new StringWriter();
                loOut.transform(new DOMSource(loProp), new StreamResult(loText));
                loXml.append(loText);
            }
        }
        return loXml.append("</t:").append(poItem.type).append(">").toString();
    }

    private static String success(String pstrOp, String pstrContent) {
        return "<m:" + pstrOp + "ResponseMessage ResponseClass=\"Success\"><m:ResponseCode>NoError</m:ResponseCode>" + pstrContent + "</m:" + pstrOp + "ResponseMessage>";
    }

    private static String error(String pstrOp, String pstrCode, String pstrText) {
        return "<m:" + pstrOp + "ResponseMessage ResponseClass=\"Error\"><m:MessageText>" + esc(pstrText) + "</m:MessageText><m:ResponseCode>" + pstrCode
                + "</m:ResponseCode><m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:" + pstrOp + "ResponseMessage>";
    }

    private static String esc(String pstrText) {
        return pstrText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static List<Element> children(Element poParent) {
        List<Element> loChildren = new ArrayList<>();
        for (Node loNode = poParent == null ? null : poParent.getFirstChild(); loNode != null; loNode = loNode.getNextSibling()) {
            if (loNode instanceof Element) {
                loChildren.add((Element) loNode);
            }
        }
        return loChildren;
    }

    private static Element firstChild(Element poParent) {
        List<Element> loChildren = children(poParent);
        return loChildren.isEmpty() ? null : loChildren.get(0);
    }

    private static Element child(Element poParent, String pstrLocalName) {
        for (Element loChild : children(poParent)) {
            if (pstrLocalName.equals(loChild.getLocalName())) {
                return loChild;
            }
        }
        return null;
    }

    public static void main(String[] pstrArgs) throws Exception {
        EwsStandIn loStandIn = new EwsStandIn(pstrArgs.length > 0 ? Integer.parseInt(pstrArgs[0]) : 8090);
        for (int i = 1; i < pstrArgs.length; i++) {
            loStandIn.addMailbox(pstrArgs[i]);
        }
        loStandIn.start();
        System.out.println("[EwsStandIn] listening on " + loStandIn.getUrl() + ", mailboxes " + loStandIn.moMailboxes);
    }
}
