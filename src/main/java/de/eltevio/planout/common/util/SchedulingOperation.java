/*
 * Parses one rule of template scheduling for a process into a type number from 1 to 11 plus its
 * dates, duration or two reference processes. It also orders rules for execution. The constructor
 * splits the trimmed rule on whitespace and matches keywords on an upper-cased copy, but looks up
 * process references with the original case. Any malformed rule throws ParseException naming the
 * rule and the process. compareTo orders by rank first and then by date.
 */
package de.eltevio.planout.common.util;

import de.eltevio.planout.common.Visualisierung.JPOGanttProcess;
import de.eltevio.planout.common.Visualisierung.JPOGanttProject;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceProcess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Eine Regel der Vorlagen-Terminierung eines Vorgangs (Regeln durch ";" getrennt, Groß-/
 * Kleinschreibung egal, Datum TT.MM.JJJJ, Dauer in Arbeitstagen):
 * <ul>
 * <li>RUECKWAERTS (Typ 1) / VORWAERTS (Typ 2): vom eigenen Ende bzw. Beginn aus neu terminieren,
 * abhängige Vorgänge folgen</li>
 * <li>START d (3), START d ENDE d (4), START d DAUER n (5), ENDE d DAUER n (6), ENDE d (7): nur der
 * Vorgang selbst</li>
 * <li>ZWISCHEN START|ENDE v UND START|ENDE w (8: Start-Start, 9: Start-Ende, 10: Ende-Start, 11:
 * Ende-Ende): der Vorgang spannt sich zwischen zwei Vorgängen desselben Projekts (ID-Nummer oder
 * Kurzname)</li>
 * </ul>
 * Reihenfolge beim Ausführen: feste Termine (3-7, nach Datum), dann die Spannen (8-11), zuletzt das
 * Neuterminieren (1, 2).
 */
public class SchedulingOperation implements Comparable<SchedulingOperation> {

    private final JPOInterfaceProcess moProcess;
    private final String mstrRule;
    private int miType;
    private Date moStartDate;
    private Date moEndDate;
    private int miDuration;
    private JPOInterfaceProcess moFitStart;
    private JPOInterfaceProcess moFitEnd;

    public SchedulingOperation(String pstrRule, JPOInterfaceProcess poProcess) throws ParseException {
        moProcess = poProcess;
        // Trimming keeps split from producing an empty first token. An empty rule yields the
        // single token "", which reaches default and fails.
        mstrRule = pstrRule.trim();
        String[] loTok = mstrRule.toUpperCase().split("\\s+");
        // References are compared exactly in findProcess, so their original case is kept here.
        String[] loOrig = mstrRule.split("\\s+");
        switch (loTok[0]) {
            case "VORWAERTS":
                // fail is typed int only so it can stand in a conditional expression; it always
                // throws. Any extra token after VORWAERTS is an error.
                miType = loTok.length == 1 ? 2 : fail();
                break;
            case "RUECKWAERTS":
                miType = loTok.length == 1 ? 1 : fail();
                break;
            case "START":
                // date fails if the date token is missing. For example, "START" alone is rejected.
                moStartDate = date(loTok, 1);
                if (loTok.length == 2) {
                    miType = 3;
                } else if (loTok.length == 4 && loTok[2].equals("ENDE")) {
                    moEndDate = date(loTok, 3);
                    miType = 4;
                } else if (loTok.length == 4 && loTok[2].equals("DAUER")) {
                    miDuration = number(loTok[3]);
                    miType = 5;
                } else {
                    fail();
                }
                break;
            case "ENDE":
                moEndDate = date(loTok, 1);
                if (loTok.length == 2) {
                    // Note the numbering: ENDE alone is type 7, while ENDE with DAUER is type 6.
                    miType = 7;
                } else if (loTok.length == 4 && loTok[2].equals("DAUER")) {
                    miDuration = number(loTok[3]);
                    miType = 6;
                } else {
                    fail();
                }
                break;
            case "ZWISCHEN":
                // Needs exactly six tokens with UND in the middle and START or ENDE at positions 1
                // and 4.
                if (loTok.length != 6 || !loTok[3].equals("UND") || !isEdge(loTok[1]) || !isEdge(loTok[4])) {
                    fail();
                }
                moFitStart = findProcess(loOrig[2]);
                moFitEnd = findProcess(loOrig[5]);
                // Example: "ZWISCHEN ENDE a UND START b" gives 8+2+0 = 10 (end-start). START…START
                // gives 8 and ENDE…ENDE gives 11.
                miType = 8 + (loTok[1].equals("ENDE") ? 2 : 0) + (loTok[4].equals("ENDE") ? 1 : 0);
                break;
            default:
                fail();
        }
    }

    private static boolean isEdge(String pstrToken) {
        return pstrToken.equals("START") || pstrToken.equals("ENDE");
    }

    private int fail() throws ParseException {
        throw new ParseException("Regel '" + mstrRule + "' bei Vorgang " + moProcess.getName() + " ist nicht verständlich", 0);
    }

    private Date date(String[] poTok, int piIndex) throws ParseException {
        if (poTok.length <= piIndex) {
            fail();
        }
        SimpleDateFormat loFormat = new SimpleDateFormat("dd.MM.yyyy");
        // Non-lenient parsing rejects impossible dates such as day 31 in February instead of
        // rolling them over.
        loFormat.setLenient(false);
        try {
            return loFormat.parse(poTok[piIndex]);
        } catch (ParseException ex) {
            // The error offset is the token index of the bad date.
            throw new ParseException("Regel '" + mstrRule + "' bei Vorgang " + moProcess.getName() + ": kein Datum " + poTok[piIndex], piIndex);
        }
    }

    private int number(String pstrToken) throws ParseException {
        try {
            return Integer.parseInt(pstrToken);
        } catch (NumberFormatException ex) {
            throw new ParseException("Regel '" + mstrRule + "' bei Vorgang " + moProcess.getName() + ": keine Dauer " + pstrToken, 0);
        }
    }

    /** Der Vorgang desselben Projekts mit der ID-Nummer oder dem Kurznamen. */
    private JPOInterfaceProcess findProcess(String pstrRef) throws ParseException {
        JPOGanttProject loProject = moProcess.getProjectRef();
        if (loProject != null) {
            // Linear scan in project order; the first process matching the ID number or the short
            // name wins, and only JPOInterfaceProcess instances count.
            for (JPOGanttProcess loProc : loProject.getvProcesses()) {
                if (loProc instanceof JPOInterfaceProcess && (pstrRef.equals(loProc.getIDNo()) || pstrRef.equals(loProc.getShortName()))) {
                    return (JPOInterfaceProcess) loProc;
                }
            }
        }
        // Also thrown when the process has no project.
        throw new ParseException("Regel '" + mstrRule + "' bei Vorgang " + moProcess.getName() + ": Vorgang " + pstrRef + " nicht gefunden", 0);
    }

    public JPOInterfaceProcess getProcess() {
        return moProcess;
    }

    public String getRule() {
        return mstrRule;
    }

    public int getType() {
        return miType;
    }

    public Date getStartDate() {
        return moStartDate;
    }

    public Date getEndDate() {
        return moEndDate;
    }

    /** Dauer in Arbeitstagen */
    public int getDuration() {
        return miDuration;
    }

    public JPOInterfaceProcess getFitStart() {
        return moFitStart;
    }

    public JPOInterfaceProcess getFitEnd() {
        return moFitEnd;
    }

    private int rank() {
        // Types 3 to 7 get rank 0, types 8 to 11 get rank 1, and types 1 and 2 get rank 2.
        return miType <= 2 ? 2 : (miType <= 7 ? 0 : 1);
    }

    private long sortDate() {
        // The start date is used if set, otherwise the end date. Spans and rescheduling rules have
        // neither, so within their rank they compare equal.
        return moStartDate != null ? moStartDate.getTime() : (moEndDate != null ? moEndDate.getTime() : 0L);
    }

    @Override
    public int compareTo(SchedulingOperation poOther) {
        int liResult = Integer.compare(rank(), poOther.rank());
        // Example: a type 7 rule with an early date sorts before a type 3 rule with a later date,
        // and both sort before any ZWISCHEN rule.
        return liResult != 0 ? liResult : Long.compare(sortDate(), poOther.sortDate());
    }
}
