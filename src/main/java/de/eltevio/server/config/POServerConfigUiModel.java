/*
 * Describes the server configuration page as ordered panels of fields and converts form input back
 * into stored values. build reads a section → key → value map, shows licence timings in seconds
 * instead of the stored milliseconds, and never shows stored passwords. On the way back,
 * parameterMap and checkboxOrText read submitted parameters, isEditableKey accepts exactly the
 * section/key pairs that build emits, and normalizeIncoming turns seconds back into milliseconds.
 * Everything is static, and the nested types are immutable holders read by the page.
 */
package de.eltevio.server.config;

import de.eltevio.planout.common.DB.PODbmsProfile;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.language.JPOMessages;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Field definitions and form parsing for the server configuration page.
 */
public final class POServerConfigUiModel {

    public enum FieldType {
        TEXT,
        PASSWORD,
        CHECKBOX,
        NUMBER,
        /** Dropdown select */
        SELECT
    }

    /**
     * One entry of a SELECT field: value is what the form submits, label is what the user sees.
     */
    public static final class Option {
        private final String value;
        private final String label;

        public Option(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public String getLabel() {
            return label;
        }
    }

    public static final class Field {
        private final String section;
        private final String key;
        private final String label;
        private final String value;
        private final FieldType type;
        private final List<Option> options;

        Field(String section, String key, String label, String value, FieldType type,
                List<Option> options) {
            this.section = section;
            this.key = key;
            this.label = label;
            // A null value becomes "", and null options become an empty list, so the page never
            // has to test for null.
            this.value = value == null ? "" : value;
            this.type = type;
            this.options = options == null ? Collections.emptyList() : options;
        }

        public String getSection() {
            return section;
        }

        public String getKey() {
            return key;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public FieldType getType() {
            return type;
        }

        public String getTypeName() {
            return type.name();
        }

        public List<Option> getOptions() {
            return options;
        }

        public String getName() {
            // Joins section and key with a dot, the same form
            // POServerPropertiesStore.toPropertyKey builds for a non-empty section.
            return section + "." + key;
        }

        public boolean isChecked() {
            // Only "true" or "yes" in any case, or exactly "1", count as checked; "" and anything
            // else do not.
            return "true".equalsIgnoreCase(value) || "1".equals(value) || "yes".equalsIgnoreCase(value);
        }
    }

    public static final class Panel {
        private final String id;
        private final String title;
        private final String description;
        private final List<Field> fields;
        private final boolean open;
        private final String linkUrl;
        private final String linkLabel;

        Panel(String id, String title, String description, List<Field> fields, boolean open) {
            this(id, title, description, fields, open, null, null);
        }

        /**
         * Link panels carry no fields and point at another page; the five-argument constructor
         * leaves both link values null.
         */
        Panel(String id, String title, String description, List<Field> fields, boolean open,
                String linkUrl, String linkLabel) {
            this.id = id;
            this.title = title;
            this.description = description;
            this.fields = fields;
            this.open = open;
            this.linkUrl = linkUrl;
            this.linkLabel = linkLabel;
        }

        public String getId() {
            return id;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        public List<Field> getFields() {
            return fields;
        }

        public boolean isOpen() {
            return open;
        }

        public String getLinkUrl() {
            return linkUrl;
        }

        public String getLinkLabel() {
            return linkLabel;
        }

        public boolean isLinkPanel() {
            // A null or empty URL means an ordinary field panel.
            return linkUrl != null && !linkUrl.isEmpty();
        }

        public boolean isSmtpPanel() {
            return "smtp".equals(id);
        }
    }

    private POServerConfigUiModel() {
    }

    public static String msg(String key) {
        return JPOMessages.getString(key);
    }

    /**
     * Builds the configuration panels in display order.
     */
    public static List<Panel> build(Map<String, Map<String, String>> grouped, PODbmsProfile profile,
            String contextPath, List<POSingleUser2> users, long currentServerUserId) {
        List<Panel> panels = new ArrayList<>();
        // A null profile is neither Derby variant, so the backup panel is left out.
        boolean derby = profile == PODbmsProfile.DERBY_SERVER || profile == PODbmsProfile.DERBY_CLIENT;
        // Only the panel added while this flag is true is opened. The flag is cleared after every
        // panel, and the database panel is always added first, so it is the only open panel.
        boolean first = true;
        // A null context path becomes "", which makes the licence link start at "/protected".
        String ctx = contextPath == null ? "" : contextPath;

        // Database (read-only display)
        panels.add(new Panel("database", msg("srv_web_db_readonly_title"),
                msg("srv_web_db_readonly_text") + (profile != null ? " (DBMS: " + profile.getDbmsName() + ")" : ""),
                Collections.emptyList(), first));
        first = false;

        // The backup settings are offered only for the two Derby profiles.
        if (derby) {
            panels.add(panel("databasebackup", msg("srv_database_backup"), msg("srv_datasave_text"), grouped,
                    first,
                    field("databasebackup", "active", "srv_activate_datasave", FieldType.CHECKBOX),
                    field("databasebackup", "time", "srv_time_of_saving", FieldType.NUMBER),
                    field("databasebackup", "directory", "srv_archive_directory", FieldType.TEXT),
                    field("databasebackup", "delete_active", "srv_del_old_backups", FieldType.CHECKBOX),
                    field("databasebackup", "delete_count", "srv_del_old_backups_auto", FieldType.NUMBER)));
            first = false;
        }

        // License interval + wait (ms in file, seconds in UI)
        panels.add(panelSeconds("licenceinterval", msg("srv_license_interval2"),
                msg("srv_license_interval"), grouped, first,
                field("licenceinterval", "interval", "srv_search_interval", FieldType.NUMBER),
                field("licenceinterval", "wait", "srv_response_time", FieldType.NUMBER)));
        first = false;

        // License assignment (link to the license page)
        panels.add(new Panel("licensing", msg("srv_lic_licensing"), msg("srv_web_lic_assign_text"),
                Collections.emptyList(), first, ctx + "/protected/license/edit#lizenzvergabe",
                msg("srv_web_lic_assign_link")));
        first = false;

        // Server user for timer jobs
        List<Option> userOpts = new ArrayList<>();
        // Option "0" comes first and stands for no server user.
        userOpts.add(new Option("0", msg("srv_web_server_user_none")));
        if (users != null) {
            for (POSingleUser2 u : users) {
                if (u == null) {
                    continue;
                }
                // The label is "short (login)" when a short name exists and the login name alone
                // otherwise. For example, short name "S" and login "l" give "S (l)". Null users
                // are skipped.
                String label = u.getLoginName();
                if (u.getShortName() != null && !u.getShortName().isEmpty()) {
                    label = u.getShortName() + " (" + u.getLoginName() + ")";
                }
                userOpts.add(new Option(String.valueOf(u.getID()), label));
            }
        }
        // This field is built by hand, not through resolve. Its value is currentServerUserId, not
        // the grouped map, and its section "Anzahl der Timer" is the one isEditableKey accepts for
        // timer_user.
        panels.add(new Panel("serveruser", msg("srv_server_user"), msg("srv_default_server_user"),
                Collections.singletonList(new Field("Anzahl der Timer", "timer_user",
                        msg("srv_default_server_user2"),
                        String.valueOf(currentServerUserId), FieldType.SELECT, userOpts)),
                first));
        first = false;

        // SMTP
        panels.add(panel("smtp", msg("srv_smtp_server"), msg("srv_notifier_text"), grouped, first,
                field("smtp", "smtp_active", "srv_notifier_active", FieldType.CHECKBOX),
                field("smtp", "smtp_host", "srv_smtp_server", FieldType.TEXT),
                field("smtp", "smtp_minutes", "srv_send_x_min", FieldType.NUMBER),
                field("smtp", "smtp_from_mail", "srv_sender_email", FieldType.TEXT),
                field("smtp", "smtp_admin_mail", "srv_admin_email", FieldType.TEXT),
                field("smtp", "need_auth", "srv_need_auth", FieldType.CHECKBOX),
                field("smtp", "smtp_user", "global_username", FieldType.TEXT),
                field("smtp", "smtp_pass", "global_password", FieldType.PASSWORD)));

        return panels;
    }

    /**
     * A whitelist of the keys build puts on the page. A null section or key, an unknown section or
     * an unknown key all return false.
     */
    public static boolean isEditableKey(String section, String key) {
        if (section == null || key == null) {
            return false;
        }
        switch (section) {
            case "databasebackup":
                return Arrays.asList("active", "time", "directory", "delete_active", "delete_count").contains(key);
            case "licenceinterval":
                return "interval".equals(key) || "wait".equals(key);
            case "smtp":
                return Arrays.asList("smtp_active", "smtp_host", "smtp_minutes", "smtp_from_mail",
                        "smtp_admin_mail", "need_auth", "smtp_user", "smtp_pass").contains(key);
            case "Anzahl der Timer":
                return "timer_user".equals(key);
            default:
                return false;
        }
    }

    public static String normalizeIncoming(String section, String key, String value) {
        // Turns seconds typed in the form back into stored milliseconds, so "30" becomes "30000".
        // Text that is not a long is returned unchanged, and other keys pass through as they are.
        if ("licenceinterval".equals(section) && ("interval".equals(key) || "wait".equals(key))) {
            try {
                long sec = Long.parseLong(value.trim());
                return String.valueOf(sec * 1000L);
            } catch (NumberFormatException e) {
                return value;
            }
        }
        return value;
    }

    /**
     * Keeps only a message key. The label text is looked up later, in resolve.
     */
    private static FieldDef field(String section, String key, String labelKey, FieldType type) {
        return new FieldDef(section, key, labelKey, type);
    }

    private static Panel panel(String id, String title, String description,
            Map<String, Map<String, String>> grouped, boolean open, FieldDef... defs) {
        return new Panel(id, title, description, resolve(grouped, defs, false), open);
    }

    private static Panel panelSeconds(String id, String title, String description,
            Map<String, Map<String, String>> grouped, boolean open, FieldDef... defs) {
        return new Panel(id, title, description, resolve(grouped, defs, true), open);
    }

    private static List<Field> resolve(Map<String, Map<String, String>> grouped, FieldDef[] defs,
            boolean licenceSeconds) {
        List<Field> fields = new ArrayList<>();
        for (FieldDef def : defs) {
            // valueOf never returns null, so the trim in msToSecondsDisplay always has a string.
            String raw = valueOf(grouped, def.section, def.key);
            String display = raw;
            // A stored "30500" shows as "30" through integer division and is saved back as "30000"
            // if submitted unchanged.
            if (licenceSeconds && ("interval".equals(def.key) || "wait".equals(def.key))) {
                display = msToSecondsDisplay(raw);
            }
            if (def.type == FieldType.PASSWORD) {
                // Password fields are always shown empty, so the stored secret is never written
                // into the page.
                display = "";
            }
            fields.add(new Field(def.section, def.key, msg(def.labelKey), display, def.type, null));
        }
        return fields;
    }

    /**
     * A null map, a missing section or a missing key all give "".
     */
    private static String valueOf(Map<String, Map<String, String>> grouped, String section, String key) {
        if (grouped == null) {
            return "";
        }
        Map<String, String> map = grouped.get(section);
        if (map == null) {
            return "";
        }
        String v = map.get(key);
        return v == null ? "" : v;
    }

    /**
     * A value that is not a long, "" included, is shown exactly as stored.
     */
    private static String msToSecondsDisplay(String raw) {
        try {
            long ms = Long.parseLong(raw.trim());
            return String.valueOf(ms / 1000L);
        } catch (Exception e) {
            return raw;
        }
    }

    /**
     * Reads checkbox form params as "true"/"false", other params as their first value.
     */
    public static String checkboxOrText(Map<String, String[]> params, String name, boolean checkbox) {
        // Checkbox parameters can be absent from the map. That case gives "false" rather than
        // null.
        String[] values = params.get(name);
        if (checkbox) {
            if (values == null) {
                return "false";
            }
            for (String v : values) {
                // With several submitted values, any single "true" in any case makes the result
                // "true".
                if ("true".equalsIgnoreCase(v)) {
                    return "true";
                }
            }
            return "false";
        }
        // Text fields return null when absent, which lets a caller tell a missing parameter from
        // an empty one.
        if (values == null || values.length == 0) {
            return null;
        }
        return values[0];
    }

    public static Map<String, String[]> parameterMap(HttpServletRequest req) {
        Map<String, String[]> raw = req.getParameterMap();
        // Copies the entries into a new LinkedHashMap in the request map's iteration order. The
        // String[] values are the same arrays, not copies.
        Map<String, String[]> copy = new LinkedHashMap<>();
        for (Map.Entry<String, String[]> e : raw.entrySet()) {
            copy.put(e.getKey(), e.getValue());
        }
        return copy;
    }

    private static final class FieldDef {
        final String section;
        final String key;
        final String labelKey;
        final FieldType type;

        FieldDef(String section, String key, String labelKey, FieldType type) {
            this.section = section;
            this.key = key;
            this.labelKey = labelKey;
            this.type = type;
        }
    }
}
