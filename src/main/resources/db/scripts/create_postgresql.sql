-- Planout: Datenbankstruktur fuer PostgreSQL 15 (leere Datenbank).
-- JPODBInterfaceZ.createDatabaseStructure liest diese Datei als db/scripts/create_postgresql.sql
-- und fuehrt sie ohne Schema-Angabe aus; die Tabellen landen im Schema public, wo
-- PODBInterfaceNativePostgreSQL.isDatabaseEmpty nach t_version sucht und
-- POEntityManagerFactory hibernate.default_schema = public setzt. Namen stehen ohne
-- Anfuehrungszeichen und werden damit klein gespeichert. Form fuer executeSQLScript: Kommentare
-- nur als ganze Zeilen mit zwei Minuszeichen, ein Statement endet mit einem Semikolon am
-- Zeilenende, nichts hinter dem Semikolon.
--
-- Inhalt: nur die Tabellen und Spalten, die der Code liest und schreibt (SQL-Texte, HQL,
-- JPA-Annotationen). Tabellen wachsen, wenn weitere Aufrufer dazukommen.
--
-- Namensregeln fuer JPA-Entities
-- (a) Entity ohne Tabelle im Code: Tabelle = Klassenname, Spalte = Property-Name in
--     Grossbuchstaben (ohne Unterstriche), Referenz-Property = Property-Name als Join-Spalte,
--     Id-Property ID (BIGINT). So braucht eine Entity keine @Table/@Column-Annotationen ausser
--     @JoinColumn fuer Referenzen:
--       PORoleGUI2             -> POROLEGUI2 (ID, ROLEFK, GUIFK, ENABLED, VISIBLE)
--       POGUIComponent2        -> POGUICOMPONENT2 (ID, IDENTIFIER; children ist @Transient, der
--                                 Benutzermanager baut den Baum aus den Bezeichnern)
--       POGroupUserRelation2   -> POGROUPUSERRELATION2 (ID, SINGLEUSER -> T_USER, USERGROUP -> T_USER,
--                                 updateAndCreateFields = CREATEDBY, CREATEDON, UPDATEDBY, UPDATEDON)
--       POUserResourceRelation -> POUSERRESOURCERELATION (ID, USERFK, RESOURCEFK)
--       POAppProperty2         -> POAPPPROPERTY2 (ID, NAME, VALUE)
--       POTIData2              -> POTIDATA2 (ID, TASKFK = Join-Spalte von PO2Task2.TIData,
--                                 updateAndCreateFields)
-- (b) Entity, deren Tabelle der Code nennt: @Table/@Column mit den Namen dieser Tabelle; Woerter
--     durch Unterstrich getrennt, Schluessel <NAME>_ID, Fremdschluessel <NAME>_FK:
--       POUser2, POSingleUser2, POGroup2 -> T_USER (SINGLE_TABLE, USER_CLASS = Klassenname);
--         POSingleUser2: activ ACTIV, admin ADMIN, password PASSWORD, emailTo EMAIL_TO, emailCc EMAIL_CC
--       PORole2 -> T_ROLE (ID ROLE_ID, shortName SHORT_NAME, longName LONG_NAME,
--         userComment USER_COMMENT); T_ROLE folgt aus T_ROLE_FREE1_CAT..5 in POUsermanagerDAO
--       POUserProperty2 -> T_USER_PROPERTY (wie annotiert)
--       PO2Project2, PO2Task2 -> T_TASK (ein Projekt ist die Zeile mit TASK_ID = PROJECT_FK;
--         PO2Project2 braucht dafuer @Where(clause = "TASK_ID = PROJECT_FK"), sonst liefert
--         "from PO2Project2 where template = false" auch die Vorgaenge):
--         ID TASK_ID, projectFK und project PROJECT_FK, Elternprozess PARENT_FK,
--         template TEMPLATE, shortName SHORT_NAME, externalID EXTERNAL_ID, startDate DATESTART_TARGET,
--         endDate DATEEND_TARGET, startDateActual DATESTART_ACTUAL, endDateActual DATEEND_ACTUAL,
--         controlStatus CONTROL_STATUS, degreeOfCompletion DEGREE_OF_COMPLETION,
--         responsible RESPONSIBLE_FK, userComment USER_COMMENT, billableDemand BILLABLE_DEMAND,
--         exchangeType EXCHANGE_TYPE; Ressourcen der Aufgabe = T_TASK_RES (TASK_FK)
--         Unterprozesse (tasks) zeigen mit PARENT_FK auf ihren Elternprozess (Projekt oder Vorgang);
--         PO2Task2.project schreibt PROJECT_FK, PO2Project2.projectFK ist immer die eigene ID
--       PO2TaskResource -> T_TASK_RES (ID TASK_RES_ID, resourceFK RES_FK, TASK_FK vom Vorgang)
--       PO2Resource2 -> T_RES (ID RES_ID, shortName SHORT_NAME, longName LONG_NAME, emailTo EMAIL_TO)
--         PARENT_FK, CALENDAR_FK, COMPANY_FK, RESOURCE_ROLE (1 = Ressourcenrolle), HIERARCHY_FACTOR,
--         UPDATEDBY und UPDATEDON schreibt und liest PODBNativeCommon (Ressourcen-Puffer des Servers);
--         RESOURCE_TYPE (z.B. "Personal", "Kfz"), FREE1_CAT..FREE3_CAT und die Stundensaetze
--         HOURLY_WAGE_RATE/OVERTIME_HOURLY_WAGE_RATE liest PODBNativeCommon als Ressourcentyp und
--         Eigenschaften (FREE1_CAT.., hourly_wage_rate, overtime_hourly_wage_rate als Double);
--         T_RES_ROLE (RES_FK, ROLE_FK, FACTOR) haelt die Zuordnungen Ressource -> Rolle
--       PO2CapacityChange -> T_CAPACITY_CHANGE (ID CAPACITY_CHANGE_ID, resourceFK RES_FK,
--         calendarDayFK CALENDAR_DAY_FK, active ACTIVE, changeType CHANGE_TYPE)
--       PONotificationMessage -> T_NOTIFICATION (ID NOTIFICATION_ID, from MAIL_FROM, to MAIL_TO,
--         cc MAIL_CC, bcc MAIL_BCC, subject SUBJECT, text MAIL_TEXT, deliveryDone DELIVERY_DONE)
--       POResourceCompany -> T_RES_COMPANY (ID COMPANY_ID, shortName SHORT_NAME, longName LONG_NAME,
--         updateAndCreateFields)
--       PO2BurdenElement2 -> T_BURDON (ID BURDON_ID, taskResFK TASK_RES_FK, intervalFrom
--         INTERVAL_FROM, burdon BURDON)
--       PO2Relation2 -> T_TASK_LINK (ID TASK_LINK_ID, fromTask FROM_TASK_FK, toTask TO_TASK_FK)
--       POHistoryTask -> T_TASK_HISTORY (taskID TASK_ID, projectFK PROJECT_FK, logAction LOG_ACTION,
--         logXID LOG_XID; Id aus TASK_ID und LOG_XID)
-- (c) commonDataProps (POCommonDataProbs) und updateAndCreateFields (POUpdateAndCreateFields) sind
--     @Embeddable: createdBy CREATEDBY, createdOn CREATEDON, updatedBy UPDATEDBY, updatedOn UPDATEDON;
--     commonDataProps dazu free1Cat..free5Cat FREE1_CAT..FREE5_CAT (Tabellen T_USER, T_ROLE, T_TASK,
--     T_TODO, T_OBJECT).
-- (d) Schluessel neuer Entities kommen wie bei POUser2 aus T_ID (@TableGenerator, pkColumnName
--     TNAME_ID, valueColumnName ACT_ID, pkColumnValue = Tabellenname). getIDForTable nutzt dieselbe
--     Tabelle mit TNAME_ID = uebergebener Tabellenname; eine fehlende Zeile legt der Aufrufer an
--     (wie der @TableGenerator), daher keine Startzeilen.
-- (e) boolean-Properties liegen in SMALLINT-Spalten (0/1), wie die SQL-Texte der Berichte sie
--     vergleichen (TEMPLATE = 0, DISPATCHED = 1); die Entities bilden sie als numeric_boolean
--     (org.hibernate.type.NumericBooleanType) ab, damit HQL "template = false" zu 0 wird.
-- (f) getExistentValues({Tabelle, Spalte, ...}) liest FREE1_CAT..FREE5_CAT von T_USER, T_ROLE,
--     T_TASK und FREE3_CAT von T_RES.
-- (g) T_VERSION haelt in DB_VERSION die Schema-Version, die getDBVersion liest.
-- (h) T_TODO und T_OBJECT enthalten die Spalten, die PODBToDo nennt, und die gemeinsamen
--     Spalten aus (c): readCommonDataProps liest CREATEDBY..UPDATEDON und FREE1_CAT..FREE5_CAT,
--     writeCommonDataProps schreibt FREE1_CAT..FREE5_CAT (CREATEDBY..UPDATEDON nennt PODBToDo selbst).

-- Schema-Version
CREATE TABLE T_VERSION (
    DB_VERSION VARCHAR(20) NOT NULL PRIMARY KEY
);
INSERT INTO T_VERSION (DB_VERSION) VALUES ('2.14.5');

-- Schluesselvergabe (getIDForTable und @TableGenerator)
CREATE TABLE T_ID (
    TNAME_ID VARCHAR(255) NOT NULL PRIMARY KEY,
    ACT_ID BIGINT
);

-- Server-Einstellungen (POServerSettingStore)
CREATE TABLE T_SERVER_SETTING (
    SECTION VARCHAR(100) NOT NULL,
    SETTING_KEY VARCHAR(200) NOT NULL,
    SETTING_VALUE VARCHAR(4000),
    UPDATED_AT TIMESTAMP,
    PRIMARY KEY (SECTION, SETTING_KEY)
);

-- Benutzer und Gruppen (POUser2 und Unterklassen)
CREATE TABLE T_USER (
    USER_ID BIGINT NOT NULL PRIMARY KEY,
    USER_CLASS VARCHAR(31) NOT NULL,
    PTS_LOGIN_NAME VARCHAR(255) NOT NULL UNIQUE,
    SHORT_NAME VARCHAR(20) NOT NULL,
    LONG_NAME VARCHAR(40),
    USER_COMMENT TEXT,
    ID_NO VARCHAR(20),
    EXTERNAL_ID VARCHAR(1000),
    EXT_TIMESTAMP VARCHAR(1000),
    ROLE_FK BIGINT,
    ACTIV SMALLINT,
    ADMIN SMALLINT,
    PASSWORD VARCHAR(255),
    EMAIL_TO VARCHAR(255),
    EMAIL_CC VARCHAR(255),
    FREE1_CAT VARCHAR(255),
    FREE2_CAT VARCHAR(255),
    FREE3_CAT VARCHAR(255),
    FREE4_CAT VARCHAR(255),
    FREE5_CAT VARCHAR(255),
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- Rollen (PORole2)
CREATE TABLE T_ROLE (
    ROLE_ID BIGINT NOT NULL PRIMARY KEY,
    SHORT_NAME VARCHAR(255),
    LONG_NAME VARCHAR(255),
    USER_COMMENT VARCHAR(4000),
    FREE1_CAT VARCHAR(255),
    FREE2_CAT VARCHAR(255),
    FREE3_CAT VARCHAR(255),
    FREE4_CAT VARCHAR(255),
    FREE5_CAT VARCHAR(255),
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- GUI-Rechte einer Rolle (PORoleGUI2)
CREATE TABLE POROLEGUI2 (
    ID BIGINT NOT NULL PRIMARY KEY,
    ROLEFK BIGINT,
    GUIFK BIGINT,
    ENABLED SMALLINT,
    VISIBLE SMALLINT
);

-- GUI-Komponenten (POGUIComponent2)
CREATE TABLE POGUICOMPONENT2 (
    ID BIGINT NOT NULL PRIMARY KEY,
    IDENTIFIER VARCHAR(255)
);

-- Gruppenmitgliedschaften (POGroupUserRelation2)
CREATE TABLE POGROUPUSERRELATION2 (
    ID BIGINT NOT NULL PRIMARY KEY,
    SINGLEUSER BIGINT,
    USERGROUP BIGINT,
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- Ressourcen eines Benutzers (POUserResourceRelation)
CREATE TABLE POUSERRESOURCERELATION (
    ID BIGINT NOT NULL PRIMARY KEY,
    USERFK BIGINT,
    RESOURCEFK BIGINT
);

-- Anwendungs-Einstellungen (POAppProperty2). VISIBLE (1 = im Optionsdialog), VISIBLENAME,
-- CATEGORY (intern), VISIBLECATEGORY und DESCRIPTION liest nur PODBNativeCommon.readApplicationProperties
-- fuer die Optionstabelle (POOptionTable); die Entity bildet sie nicht ab.
CREATE TABLE POAPPPROPERTY2 (
    ID BIGINT NOT NULL PRIMARY KEY,
    NAME VARCHAR(255),
    VALUE VARCHAR(1000),
    VISIBLE SMALLINT,
    VISIBLENAME VARCHAR(255),
    CATEGORY VARCHAR(255),
    VISIBLECATEGORY VARCHAR(255),
    DESCRIPTION VARCHAR(1000)
);
-- Einstellungen, die der Code ohne Pruefung auf null liest (POWorkCalendar): '0' = Standardverhalten
INSERT INTO POAPPPROPERTY2 (ID, NAME, VALUE, VISIBLE, VISIBLENAME, CATEGORY, VISIBLECATEGORY, DESCRIPTION) VALUES (1, 'pro_taskStartDateOnPrefDate', '0', 1, 'Vorgangsbeginn am Tagesende belassen', 'planung', 'Planung', 'Ja: Ein Vorgang, dessen Beginn auf das Ende eines Arbeitstags fällt, beginnt an diesem Tag (rückwärts: ein Ende am Anfang eines Arbeitstags wird auf das Ende des vorigen Arbeitstags gelegt). Nein: Er beginnt am Anfang des nächsten Arbeitstags.');
INSERT INTO POAPPPROPERTY2 (ID, NAME, VALUE, VISIBLE, VISIBLENAME, CATEGORY, VISIBLECATEGORY, DESCRIPTION) VALUES (2, 'pro_useVirtualCalendar', '0', 1, 'Virtuellen Kalender verwenden', 'planung', 'Planung', 'Ja: Tage ohne Arbeitszeit im Systemkalender werden für ein Projekt zu Arbeitstagen, wenn eine seiner Ressourcen an ihnen Kapazität hat.');
-- Weitere Einstellungen, die der Code ueber ihren Namen liest (IDs ab 10; '0' = wie ohne Zeile)
INSERT INTO POAPPPROPERTY2 (ID, NAME, VALUE, VISIBLE, VISIBLENAME, CATEGORY, VISIBLECATEGORY, DESCRIPTION) VALUES (10, 'pro_ProjectOverwriteRespOnCopy', '0', 1, 'Beim Kopieren eigenen Benutzer als Verantwortlichen setzen', 'projekt', 'Projekte', 'Ja: Ein kopiertes Projekt und alle seine Vorgänge erhalten den angemeldeten Benutzer als Verantwortlichen. Nein: Die Verantwortlichen des Originals bleiben.');
INSERT INTO POAPPPROPERTY2 (ID, NAME, VALUE, VISIBLE, VISIBLENAME, CATEGORY, VISIBLECATEGORY, DESCRIPTION) VALUES (11, 'pro_SelectProjectOrigin', '0', 1, 'Herkunft beim Anlegen eines Projekts wählen', 'projekt', 'Projekte', 'Ja: Beim Anlegen eines neuen Projekts wird ein vorhandenes Projekt als seine Herkunft ausgewählt.');
INSERT INTO POAPPPROPERTY2 (ID, NAME, VALUE, VISIBLE, VISIBLENAME, CATEGORY, VISIBLECATEGORY, DESCRIPTION) VALUES (12, 'pro_CreateRandomColorForNewProjects', '0', 1, 'Farbe für neue Projekte', 'projekt', 'Projekte', 'Ja: Ein neues Projekt erhält nach seiner ID eine von 20 Farben eines Farbkreises.');
INSERT INTO POAPPPROPERTY2 (ID, NAME, VALUE, VISIBLE, VISIBLENAME, CATEGORY, VISIBLECATEGORY, DESCRIPTION) VALUES (13, 'pro_viewerStatusProgressEdit', '0', 1, 'Status und Fortschritt im Viewer bearbeiten', 'viewer', 'Viewer', 'Ja: Im Viewer dürfen Status und Fortschritt in der Tabelle geändert werden.');

-- Benutzer-Einstellungen (POUserProperty2)
CREATE TABLE T_USER_PROPERTY (
    USER_PROPERTY_ID BIGINT NOT NULL PRIMARY KEY,
    USER_FK BIGINT NOT NULL,
    PROPERTY_FK BIGINT NOT NULL,
    VALUE VARCHAR(1000)
);

-- Benutzerbezogene Tabellen, die POUsermanagerDAO.deleteUser leert bzw. abkoppelt
CREATE TABLE T_INI (
    USER_FK BIGINT,
    INI_SECTION VARCHAR(255),
    INI_KEY VARCHAR(255),
    INI_VALUE VARCHAR(4000)
);
CREATE TABLE T_PERM_OBJECT (
    USER_FK BIGINT
);
CREATE TABLE T_PERM_VIEW (
    USER_FK BIGINT
);
CREATE TABLE T_CB_USER (
    USER_FK BIGINT
);
CREATE TABLE T_PERM_TASK (
    USER_FK BIGINT
);
CREATE TABLE T_PERM_RES (
    USER_FK BIGINT
);
CREATE TABLE T_OVERVIEW (
    USER_FK BIGINT
);

-- Merkmalsbalken (POCharacteristicBar) und ihre Merkmale (PO2CharacteristicAttributeDef)
CREATE TABLE T_CB_DEF (
    CB_DEF_ID BIGINT NOT NULL PRIMARY KEY,
    NAME VARCHAR(255)
);
CREATE TABLE T_CB_ATT_DEF (
    CB_ATT_DEF_ID BIGINT NOT NULL PRIMARY KEY,
    CB_DEF_FK BIGINT NOT NULL,
    SHORT_NAME VARCHAR(255),
    POS INTEGER
);

-- gespeicherte Ansichten: eine Zeile je Projekt der Ansicht
CREATE TABLE T_VIEW (
    VIEW_ID BIGINT NOT NULL,
    PROJECT_FK BIGINT,
    USER_FK BIGINT
);

-- Ressourcen (PO2Resource2)
CREATE TABLE T_RES (
    RES_ID BIGINT NOT NULL PRIMARY KEY,
    SHORT_NAME VARCHAR(255),
    LONG_NAME VARCHAR(255),
    EMAIL_TO VARCHAR(255),
    PARENT_FK BIGINT,
    RESPONSIBLE_FK BIGINT,
    EFFICIENCY DOUBLE PRECISION,
    AVAILABILITY_FOR_SUPERIOR DOUBLE PRECISION,
    FREE1_CAT VARCHAR(255),
    FREE2_CAT VARCHAR(255),
    FREE3_CAT VARCHAR(255),
    RESOURCE_TYPE VARCHAR(255),
    HOURLY_WAGE_RATE DOUBLE PRECISION,
    OVERTIME_HOURLY_WAGE_RATE DOUBLE PRECISION,
    CALENDAR_FK BIGINT,
    COMPANY_FK BIGINT,
    RESOURCE_ROLE SMALLINT DEFAULT 0 NOT NULL,
    HIERARCHY_FACTOR INTEGER DEFAULT 1,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- Zuordnungen Ressource -> Ressourcenrolle mit Faktor
CREATE TABLE T_RES_ROLE (
    RES_FK BIGINT NOT NULL,
    ROLE_FK BIGINT NOT NULL,
    FACTOR INTEGER,
    PRIMARY KEY (RES_FK, ROLE_FK)
);

-- Kapazitaetsaenderungen je Ressource und Kalendertag (PO2CapacityChange)
CREATE TABLE T_CAPACITY_CHANGE (
    CAPACITY_CHANGE_ID BIGINT NOT NULL PRIMARY KEY,
    RES_FK BIGINT,
    CALENDAR_DAY_FK BIGINT,
    ACTIVE SMALLINT,
    CHANGE_TYPE VARCHAR(255)
);

-- Unternehmen der Ressourcenstruktur (POResourceCompany)
CREATE TABLE T_RES_COMPANY (
    COMPANY_ID BIGINT NOT NULL PRIMARY KEY,
    SHORT_NAME VARCHAR(255),
    LONG_NAME VARCHAR(255),
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- Projekte und Vorgaenge (PO2Project2, PO2Task2)
CREATE TABLE T_TASK (
    TASK_ID BIGINT NOT NULL PRIMARY KEY,
    PROJECT_FK BIGINT,
    PARENT_FK BIGINT,
    RESPONSIBLE_FK BIGINT,
    TEMPLATE SMALLINT DEFAULT 0 NOT NULL,
    SHORT_NAME VARCHAR(255),
    ID_NO VARCHAR(255),
    TASK_TYPE VARCHAR(255),
    CONTROL_STATUS INTEGER DEFAULT 0,
    DEGREE_OF_COMPLETION DOUBLE PRECISION,
    DATESTART_TARGET TIMESTAMP,
    DATEEND_TARGET TIMESTAMP,
    DATESTART_ACTUAL TIMESTAMP,
    DATEEND_ACTUAL TIMESTAMP,
    DISPATCHED SMALLINT DEFAULT 0,
    EXTERNAL_ID VARCHAR(1000),
    USER_COMMENT VARCHAR(4000),
    BILLABLE_DEMAND BIGINT,
    EXCHANGE_TYPE VARCHAR(255),
    FREE1_CAT VARCHAR(255),
    FREE2_CAT VARCHAR(255),
    FREE3_CAT VARCHAR(255),
    FREE4_CAT VARCHAR(255),
    FREE5_CAT VARCHAR(255),
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP,
    SORT_NR INTEGER
);

-- Ressourcen-Zuordnungen eines Vorgangs (PO2TaskResource)
CREATE TABLE T_TASK_RES (
    TASK_RES_ID BIGINT NOT NULL PRIMARY KEY,
    TASK_FK BIGINT,
    RES_FK BIGINT,
    CAPACITY_TARGET BIGINT
);

-- Ist-Daten eines Vorgangs (POTIData2)
CREATE TABLE POTIDATA2 (
    ID BIGINT NOT NULL PRIMARY KEY,
    TASKFK BIGINT,
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- Verknuepfungen zwischen Vorgaengen (PO2Relation2); LINK_TYPE = Art (JPOGanttRelation.getBeziehung:
-- 0 Ende-Anfang, 1 Anfang-Anfang, 2 Ende-Ende, 3 Anfang-Ende), MIN_DIST = Mindestabstand (getMinz),
-- MIN_DIST_TYPE/MIN_DIST_UNIT = getMinzType/getMinzUnit
CREATE TABLE T_TASK_LINK (
    TASK_LINK_ID BIGINT NOT NULL PRIMARY KEY,
    FROM_TASK_FK BIGINT,
    TO_TASK_FK BIGINT,
    LINK_TYPE INTEGER DEFAULT 0,
    MIN_DIST BIGINT DEFAULT 0,
    MIN_DIST_TYPE INTEGER DEFAULT 0,
    MIN_DIST_UNIT INTEGER DEFAULT 1
);

-- Belastungen je Ressourcen-Zuordnung (PO2BurdenElement2)
CREATE TABLE T_BURDON (
    BURDON_ID BIGINT NOT NULL PRIMARY KEY,
    TASK_RES_FK BIGINT,
    INTERVAL_FROM TIMESTAMP,
    BURDON BIGINT
);

-- History: jede Tabelle hat alle Spalten ihrer Stammtabelle (POHistoryManagerDAO.restoreProject
-- kopiert sie per Spaltenliste zurueck) plus LOG_XID und LOG_ACTION
CREATE TABLE T_TASK_HISTORY (
    TASK_ID BIGINT,
    PROJECT_FK BIGINT,
    PARENT_FK BIGINT,
    RESPONSIBLE_FK BIGINT,
    TEMPLATE SMALLINT,
    SHORT_NAME VARCHAR(255),
    ID_NO VARCHAR(255),
    TASK_TYPE VARCHAR(255),
    CONTROL_STATUS INTEGER,
    DEGREE_OF_COMPLETION DOUBLE PRECISION,
    DATESTART_TARGET TIMESTAMP,
    DATEEND_TARGET TIMESTAMP,
    DATESTART_ACTUAL TIMESTAMP,
    DATEEND_ACTUAL TIMESTAMP,
    DISPATCHED SMALLINT,
    EXTERNAL_ID VARCHAR(1000),
    USER_COMMENT VARCHAR(4000),
    BILLABLE_DEMAND BIGINT,
    EXCHANGE_TYPE VARCHAR(255),
    FREE1_CAT VARCHAR(255),
    FREE2_CAT VARCHAR(255),
    FREE3_CAT VARCHAR(255),
    FREE4_CAT VARCHAR(255),
    FREE5_CAT VARCHAR(255),
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP,
    SORT_NR INTEGER,
    LOG_XID BIGINT NOT NULL,
    LOG_ACTION CHAR(1) NOT NULL
);
CREATE TABLE T_TASK_RES_HISTORY (
    TASK_RES_ID BIGINT,
    TASK_FK BIGINT,
    RES_FK BIGINT,
    CAPACITY_TARGET BIGINT,
    LOG_XID BIGINT NOT NULL,
    LOG_ACTION CHAR(1) NOT NULL
);
CREATE TABLE T_TASK_LINK_HISTORY (
    TASK_LINK_ID BIGINT,
    FROM_TASK_FK BIGINT,
    TO_TASK_FK BIGINT,
    LINK_TYPE INTEGER,
    MIN_DIST BIGINT,
    MIN_DIST_TYPE INTEGER,
    MIN_DIST_UNIT INTEGER,
    LOG_XID BIGINT NOT NULL,
    LOG_ACTION CHAR(1) NOT NULL
);

-- Geloeschte Zeilen kommen per Trigger in die History, mit der Nummer der loeschenden Transaktion
-- als LOG_XID (txid_current()) und LOG_ACTION 'D'. Die History-Tabellen haben die Spalten ihrer
-- Stammtabelle in derselben Reihenfolge, danach LOG_XID und LOG_ACTION; neue Spalten gehoeren in
-- beide Tabellen.
--POSQLBLOCKSTATEMENT
CREATE FUNCTION PO_HISTORY_DELETE() RETURNS TRIGGER LANGUAGE plpgsql AS $$
BEGIN
    EXECUTE format('INSERT INTO %I SELECT O.*, txid_current(), ''D'' FROM OLD_ROWS O', TG_ARGV[0]);
    RETURN NULL;
END;
$$;
--/POSQLBLOCKSTATEMENT
CREATE TRIGGER T_TASK_HISTORY_DELETE AFTER DELETE ON T_TASK
    REFERENCING OLD TABLE AS OLD_ROWS FOR EACH STATEMENT
    EXECUTE FUNCTION PO_HISTORY_DELETE('t_task_history');
CREATE TRIGGER T_TASK_RES_HISTORY_DELETE AFTER DELETE ON T_TASK_RES
    REFERENCING OLD TABLE AS OLD_ROWS FOR EACH STATEMENT
    EXECUTE FUNCTION PO_HISTORY_DELETE('t_task_res_history');
CREATE TRIGGER T_TASK_LINK_HISTORY_DELETE AFTER DELETE ON T_TASK_LINK
    REFERENCING OLD TABLE AS OLD_ROWS FOR EACH STATEMENT
    EXECUTE FUNCTION PO_HISTORY_DELETE('t_task_link_history');

-- Dokument-Objekte der ToDos (PODBToDo)
CREATE TABLE T_OBJECT (
    OBJECT_ID INTEGER NOT NULL PRIMARY KEY,
    ID_NO VARCHAR(255),
    SHORT_NAME VARCHAR(255),
    LONG_NAME VARCHAR(255),
    OBJECT_TYPE VARCHAR(255),
    USER_COMMENT VARCHAR(4000),
    CONTROL_STATUS INTEGER,
    APP_PATH VARCHAR(1000),
    DOC_PATH VARCHAR(1000),
    PARENT_FK INTEGER,
    FREE1_CAT VARCHAR(255),
    FREE2_CAT VARCHAR(255),
    FREE3_CAT VARCHAR(255),
    FREE4_CAT VARCHAR(255),
    FREE5_CAT VARCHAR(255),
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- ToDos der Vorgaenge (PODBToDo)
CREATE TABLE T_TODO (
    TODO_ID INTEGER NOT NULL PRIMARY KEY,
    ID_NO VARCHAR(255),
    SHORT_NAME VARCHAR(255),
    LONG_NAME VARCHAR(255),
    TASK_FK INTEGER,
    TODO_TYPE VARCHAR(255),
    WEIGHTING INTEGER,
    USER_COMMENT VARCHAR(4000),
    CONTROL_STATUS INTEGER,
    OBJECT_FK INTEGER,
    SORT_NR INTEGER,
    EXTERNAL_ID VARCHAR(1000),
    EXT_TIMESTAMP VARCHAR(1000),
    FREE1_CAT VARCHAR(255),
    FREE2_CAT VARCHAR(255),
    FREE3_CAT VARCHAR(255),
    FREE4_CAT VARCHAR(255),
    FREE5_CAT VARCHAR(255),
    CREATEDBY VARCHAR(255),
    CREATEDON TIMESTAMP,
    UPDATEDBY VARCHAR(255),
    UPDATEDON TIMESTAMP
);

-- Arbeitskalender (PO2WorkCalendar2)
CREATE TABLE PO2WORKCALENDAR2 (
    ID BIGINT NOT NULL PRIMARY KEY,
    SYSTEMCALENDAR SMALLINT
);

-- Tage eines Arbeitskalenders (POWorkCalendarDay); CALENDARFK = Join-Spalte von
-- PO2WorkCalendar2.workCalendarDays, CALENDARDATE = date (DATE ist in Derby reserviert)
CREATE TABLE POWORKCALENDARDAY (
    ID BIGINT NOT NULL PRIMARY KEY,
    CALENDARFK BIGINT,
    CALENDARDATE TIMESTAMP,
    INTERVALFROM TIMESTAMP,
    INTERVALTO TIMESTAMP,
    WORKINGDAY SMALLINT,
    WORKDAYNUMBER INTEGER
);

-- Kalendergruppen (PO2WorkCalendarGroup)
CREATE TABLE PO2WORKCALENDARGROUP (
    ID BIGINT NOT NULL PRIMARY KEY
);

-- Elemente der PO2-Anwendungen (PO2Element)
CREATE TABLE PO2ELEMENT (
    ID BIGINT NOT NULL PRIMARY KEY
);

-- Benachrichtigungen des Mailmanagers (PONotificationMessage); MAIL_TO/MAIL_CC/MAIL_BCC mit durch
-- Semikolon getrennten Adressen, DELIVERY_DONE leer = noch zu versenden
CREATE TABLE T_NOTIFICATION (
    NOTIFICATION_ID BIGINT NOT NULL PRIMARY KEY,
    MAIL_FROM VARCHAR(255),
    MAIL_TO VARCHAR(4000),
    MAIL_CC VARCHAR(4000),
    MAIL_BCC VARCHAR(4000),
    SUBJECT VARCHAR(1000),
    MAIL_TEXT TEXT,
    DELIVERY_DONE TIMESTAMP
);

-- Warteschlange an Exchange (POExchangeObject, Regel (a)): EXCHANGETYPE 't' Aufgabe / 'm' Termin,
-- ACTION 'a'/'u' anlegen oder aendern, 'd' loeschen; DELIVERYTIMEDONE leer = noch zu senden
CREATE TABLE POEXCHANGEOBJECT (
    ID BIGINT NOT NULL PRIMARY KEY,
    EXCHANGETYPE CHAR(1),
    ACTION CHAR(1),
    MAILBOX VARCHAR(255),
    SUBJECT VARCHAR(1000),
    BODYTEXT TEXT,
    STARTDATE TIMESTAMP,
    ENDDATE TIMESTAMP,
    REMIND SMALLINT,
    REMINDDATE TIMESTAMP,
    CATEGORY VARCHAR(255),
    PRIORITY INTEGER,
    LOCATION VARCHAR(255),
    DELIVERYTIMEDONE TIMESTAMP,
    DELIVERYFAILED SMALLINT
);

-- Exchange-Einstellungen (POExchangeConfiguration), damit das Speichern sie in T_SERVER_SETTING findet
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_response_active', 'false');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_mode', 'Table');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_response_version', 'Exchange2010_SP2');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_response_url', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_response_user', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_response_password', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_user', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_task_folder', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('exchange', 'exchange_appointment_folder', '');

-- Einstellungen der Seiten server-config und db-config, Serverbenutzer (JPOInterface.INI_DEFAULTS)
-- und Office 365 (MailServiceFactory), mit den Vorgaben des Codes, damit das Speichern sie findet
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'smtp_active', 'false');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'smtp_host', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'smtp_minutes', '10');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'smtp_from_mail', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'smtp_admin_mail', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'need_auth', 'false');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'smtp_user', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('smtp', 'smtp_pass', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('databasebackup', 'active', 'false');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('databasebackup', 'time', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('databasebackup', 'directory', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('databasebackup', 'delete_active', 'false');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('databasebackup', 'delete_count', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('licenceinterval', 'interval', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('licenceinterval', 'wait', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('Anzahl der Timer', 'timer_user', '0');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('office365', 'from', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('office365', 'client-id', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('office365', 'client-secret', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('office365', 'tenant-id', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('office365', 'graph-url', '');
INSERT INTO T_SERVER_SETTING (SECTION, SETTING_KEY, SETTING_VALUE) VALUES ('office365', 'login-url', '');

-- Rolle eines Benutzers: beim Löschen der Rolle bleibt der Benutzer ohne Rolle
ALTER TABLE T_USER ADD CONSTRAINT FK_USER_ROLE FOREIGN KEY (ROLE_FK) REFERENCES T_ROLE (ROLE_ID) ON DELETE SET NULL;
