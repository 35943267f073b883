/*
 * Builds report rows of capacity and load per resource and per week for a range of quarters.
 * setProperties must come first: it reads start and end quarter and year, widens them to whole
 * weeks from a Monday at midnight to a Sunday's end, and then createData asks every resource for
 * its load and capacity day by day and sums them into weekly buckets held by one POResReportObject
 * per resource. The report engine then calls next(), which walks resources with an outer index and
 * each resource's weeks with that object's own cursor, skipping non-key resources when requested.
 * getFieldValue reads whichever resource and week the last successful next() left current.
 */
package reporttemplates.datasource.weekload;

import de.eltevio.planout.common.Visualisierung.JPOBurdonDay;
import de.eltevio.planout.common.Visualisierung.JPOInterface;
import de.eltevio.planout.common.Visualisierung.JPOInterfaceResource;
import de.eltevio.planout.common.dataObject.POWorkCalendar;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRField;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POWeekLoadDataSource implements POReportDataSource {

  private static final Logger             LOG               = LoggerFactory.getLogger( POWeekLoadDataSource.class );

  /**
   * Kept after setProperties so that next() can read the useOnlyKeyRessources flag later.
   */
  private Map<String, Object>             moPropers;
  /**
   * One entry per resource in the order the resource delegate returned them, key resources or not.
   */
  private List<POResReportObject>         moResObjList      = new ArrayList<>();
  /**
   * Outer cursor into moResObjList; it only ever increases, so an instance can be iterated once.
   */
  private int                             miResListIndex    = 0;
  /**
   * Both dates stay at construction time unless setProperties computes them.
   */
  private Date                            moStartDate       = new Date();
  private Date                            moEndDate         = new Date();
  private boolean                         mbOnlyuseKeyRessources = false;

  /* (non-Javadoc)
   * @see de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource#setProperties(java.util.Map)
   */
  @Override
  public void setProperties( Map<String, Object> poProper ) {
      // Stored before parsing, so next() can still read its flag even if the date parameters fail.
      moPropers = poProper;

      // A missing key or a non-Integer value ends up in the catch, through a failed unboxing or
      // cast; the dates then keep their earlier values, which at first are the construction time.
      try{
          //Ermittle Start-/Endwerte
          //Gehe dabei davon aus, dass Ende nach Anfang liegt...
          LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Ermittle_Datumswerte"));

          int liStartQuarter = (Integer)moPropers.get("startQuarter");
          int liStartYear = (Integer)moPropers.get("startYear");
          int liEndQuarter = (Integer)moPropers.get("endQuarter");
          int liEndYear = (Integer)moPropers.get("endYear");

          // calcDate widens the start back to a Monday and the end forward to a Sunday, so the
          // range always covers whole weeks.
          moStartDate =  this.calcDate(liStartQuarter, liStartYear, true); //Wochenanfang
          moEndDate =  this.calcDate(liEndQuarter, liEndYear, false); //Wochenende

          LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Datumswerte_zwischen") + moStartDate + JPOMessages.getString("POWeekLoadDataSource.und") + moEndDate);
      }catch(Exception e){
          LOG.error(JPOMessages.getString("POWeekLoadDataSource.Fehler_uebernahme_datumsparam") + e);
      }

      //Startdatum und Enddatum nicht leer? Wenn doch, dann nimm das aktuelle Datum...
      if(null == moStartDate){
          moStartDate = new Date();
      }
      if(null == moEndDate){
          moEndDate = new Date();
      }

      //Startdatum vor Enddatum?
      if(!moStartDate.before(moEndDate)){
          //Date-Object vertauschen...
          Date loTemp = moEndDate;
          // Equal dates also reach this branch and are logged as swapped, although swapping them
          // changes nothing.
          moEndDate = moStartDate;
          moStartDate = loTemp;

          LOG.error(JPOMessages.getString("POWeekLoadDataSource.start_ende_vertauscht"));
       }

      //Generiere Daten
      createData();
  }

  /**
   * Liefert den Montag (0 Uhr) vor Quartalsbeginn oder den Sonntag (Tagesende) nach Quartalsende
   */
  private Date calcDate(int piQuarter, int piYear, boolean pbToFirstDay){
      // The calendar starts at the current date and time; only year, month and day are set here,
      // and the time of day is left to the POWorkCalendar midnight helpers.
      Calendar loCal = new GregorianCalendar();

      loCal.set(Calendar.YEAR, piYear);

      int liStartMonth = 0;

      // Maps quarters 2 to 4 to the zero-based months 3, 6 and 9; any other value, including 0 or
      // 5, falls back to January.
      switch(piQuarter){
          case 2:
              liStartMonth = 3;
              break;
          case 3:
              liStartMonth = 6;
              break;
          case 4:
              liStartMonth = 9;
              break;
          case 1:
          default:
              liStartMonth = 0;
      }

      loCal.set(Calendar.MONTH, liStartMonth);

      if(pbToFirstDay){
          //Setze Day of Month auf 1
          loCal.set(Calendar.DAY_OF_MONTH, 1);

          // Steps back one day at a time, so if the 1st is a Wednesday the result is the Monday
          // two days earlier, which may lie in the previous month or year.
          while(loCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
              loCal.add(Calendar.DAY_OF_WEEK, -1);
          }
          return POWorkCalendar.setBackToMidnight(loCal.getTime());
      }else{
          //Setze Tag auf Ultime
          loCal.set(Calendar.DAY_OF_MONTH, 1);
          // From the quarter's first month, adding two months reaches its last month, for example
          // October to December for quarter 4, whose maximum day is then 31.
          loCal.add(Calendar.MONTH, 2);
          loCal.set(Calendar.DAY_OF_MONTH, loCal.getActualMaximum(Calendar.DAY_OF_MONTH));

          //Es ist der letzte Tag des Monats, finde nun den nächsten Sonntag...=Wochenende
          while(loCal.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY){
              // Steps forward to the Sunday on or after the month's last day; a Thursday moves
              // three days, which may reach into the next quarter.
              loCal.add(Calendar.DAY_OF_WEEK, 1);
          }

          return POWorkCalendar.setForwardToMidnight(loCal.getTime());
      }
  }

  /**
   * Generiert intern alle notwendigen Daten
   */
  private void createData(){
      //Er den geforderten Daten (Min- Max-Date)
      //Erstelle dafür die Liste von Tagen
      //Hole alle Ressourcen
      //Füge dann bei der Ressource dann alle Werte hinzu
      try{
          // If fetching resources fails, the outer catch leaves moResObjList empty and next()
          // returns false on its first call.
          List<JPOInterfaceResource> loResList = JPOInterface.getInstance().getBeanAccess().getResourceDelegate().getAllInterfaceResources();
          LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Alle_Ress_erst_Tagesliste"));

          List<Long> loDaysList = new ArrayList<>();

          //Erstelle DaysList...
          long llTempDay = (moStartDate.getTime() + TimeZone.getDefault().getOffset(moStartDate.getTime()))/86400000;
          // Days are whole multiples of 86,400,000 ms since the epoch, counted on the local date. The do-while always adds at
          // least one day. Adding 1 to the end, which is the last millisecond of a day, gives the
          // following midnight, so the end day itself is still counted before the bound excludes
          // it.
          do{
              loDaysList.add(llTempDay);
              llTempDay++; //Diese Tagesliste beginnt immer zum Starttag (0 Uhr) und geht bis Endtag (0 Uhr) + 1
          }while(llTempDay < ((moEndDate.getTime()+1 + TimeZone.getDefault().getOffset(moEndDate.getTime()+1))/86400000));

          LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Tagesliste_erstellt_inhalt") + loDaysList.size() + JPOMessages.getString("POWeekLoadDataSource.Tage"));

          for(JPOInterfaceResource loRes: loResList){
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.ermittle_werte_ress") + loRes.getName());
              //Ist es eine Hauptressource?
              boolean lbIsKeyRes = false;

              Map loProps = loRes.getProperties();

              // A resource counts as a key resource only when FREE1_CAT is a String starting with
              // "hauptressource", ignoring case.
              if(loProps.containsKey("FREE1_CAT")){
                  Object loTemp = loProps.get("FREE1_CAT");

                  if(null != loTemp && loTemp instanceof String){
                      if(((String)loTemp).length() > 0 && ((String)loTemp).toLowerCase().startsWith("hauptressource")){
                          lbIsKeyRes = true;
                          LOG.debug(JPOMessages.getString("POWeekLoadDataSource.ress_ist_keyress"));
                      }
                  }
              }

              // Every resource gets an object; skipping non-key resources happens later in next(),
              // not here.
              POResReportObject loResRepObj = new POResReportObject(loRes, lbIsKeyRes);

              for(Long llDay: loDaysList){
                  LOG.debug(JPOMessages.getString("POWeekLoadDataSource.ermittle_kap_bel_tag") + llDay + " nach 1.1.1970");
                  long llBur = 0;
                  long llCap = 0;

                  //So, Burdon und Capacity sorgen für Bugs, wenn zuviele null-Werte gespeichert sind! Deshalb muss davor abgefragt werden...
                  Date loDate = new Date(llDay*86400000 - TimeZone.getDefault().getOffset(llDay*86400000));

                  // A NullPointerException skips the day entirely, so nothing is inserted for it,
                  // while any other exception inserts zeros, which still creates the week's key. A
                  // week where every day hits a NullPointerException therefore produces no row for
                  // this resource.
                  try{
                      JPOBurdonDay loBur = loRes.getBurdons(llDay, false);
                      llBur = loBur.getBurdon();
                      llCap = loRes.getCapacity(llDay);

                  }catch(NullPointerException ex){
                      LOG.debug(JPOMessages.getString("POWeekLoadDataSource.fehler_ermitteln_kap_bel") + JPOMessages.getString("POWeekLoadDataSource.der_ress") + loRes.getName() + JPOMessages.getString("POWeekLoadDataSource.am_tag") + loDate + JPOMessages.getString("POWeekLoadDataSource.fehler") + ex + JPOMessages.getString("POWeekLoadDataSource.BK_ueberschr"));
                      continue;
                  }catch(Exception e){
                      llBur = 0;
                      llCap = 0;

                      LOG.debug(JPOMessages.getString("POWeekLoadDataSource.fehler_ermitteln_kap_bel") + JPOMessages.getString("POWeekLoadDataSource.der_ress") + loRes.getName() + JPOMessages.getString("POWeekLoadDataSource.am_tag") + loDate + JPOMessages.getString("POWeekLoadDataSource.27") + e);
                  }

                  LOG.debug(JPOMessages.getString("POWeekLoadDataSource.fuege") + llCap + JPOMessages.getString("POWeekLoadDataSource.Kap_und") + llBur + JPOMessages.getString("POWeekLoadDataSource.Bel_zu_w_t") + loDate + JPOMessages.getString("POWeekLoadDataSource.hinzu"));

                  // Values are summed into the week containing loDate. An exception from
                  // insertValues is not caught inside this loop; it reaches the outer catch, which
                  // stops all remaining resources while keeping those already added.
                  loResRepObj.insertValues(llCap, llBur, loDate);
              }

              moResObjList.add(loResRepObj);

              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.ress_abgearb_und_zu_list_hinzug"));
          }
      }catch(Exception e){
          LOG.error(JPOMessages.getString("POWeekLoadDataSource.fehler_erstellung_rep_daten") + e);
      }
  }

  /* (non-Javadoc)
   * @see net.sf.jasperreports.engine.JRDataSource#getFieldValue(net.sf.jasperreports.engine.JRField)
   */
  @Override
  public Object getFieldValue( JRField poJRField ) throws JRException {
      // Valid only after next() returned true, because it reads the resource at the outer index
      // and the week that resource's cursor points at. Names are matched exactly; any unknown
      // field is logged and answered with null.
      if( poJRField.getName().equals( "ResName" ) ){
          //Hole die Ressource...
          JPOInterfaceResource loRes = this.moResObjList.get(this.miResListIndex).getRes();

          if(null != loRes){
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Ress_name_angefordert") + loRes.getName() + JPOMessages.getString("POWeekLoadDataSource.zurueckgegeben"));
              return loRes.getName();
          }else{
              LOG.warn(JPOMessages.getString("POWeekLoadDataSource.Fehler_Datenverarb") + JPOMessages.getString("POWeekLoadDataSource.Ress_obj_null"));
              return JPOMessages.getString("POWeekLoadDataSource.unbek");
          }
      }else if( poJRField.getName().equals( "Capacity" ) ){
          try{
              // A week missing from the map gives null, whose unboxing throws into the catch and
              // yields 0. Both branches return a Long: Math.max on long values is boxed.
              Long loCap = this.moResObjList.get(this.miResListIndex).getCap();
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Kap_angefordert_berechnet") + loCap);
              //Minimal 0
              return Math.max(0, loCap.longValue());
          }catch(Exception e){
              LOG.warn(JPOMessages.getString("POWeekLoadDataSource.fehler_ermittlung_kap_obj") + JPOMessages.getString("POWeekLoadDataSource.43"));
              return (long)0;
          }
      }else if( poJRField.getName().equals( "Burdon" ) ){
          try{
              Long loBur = this.moResObjList.get(this.miResListIndex).getBur();
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Burdon_angefordert") + loBur);
              //Minimal 0
              return Math.max(0, loBur.longValue());
          }catch(Exception e){
              LOG.warn(JPOMessages.getString("POWeekLoadDataSource.Fehler_ermittlung_Bel_objekt") + "POWeekLoadDataSource!");
              return (long)0;
          }
      }else if( poJRField.getName().equals( "DayInWeek" ) ){
          // Null appears only while the resource's week cursor is unset, and the current date is
          // returned in its place.
          Date loDay = this.moResObjList.get(this.miResListIndex).getDayInWeek();
          if(null != loDay){
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.DayInWeek_angefordert") + loDay + JPOMessages.getString("POWeekLoadDataSource.zurueckgegeben"));
              return loDay;
          }else{
              LOG.warn(JPOMessages.getString("POWeekLoadDataSource.Fehler_Datenverarb") + JPOMessages.getString("POWeekLoadDataSource.POWLDS_Null"));
              return new Date();
          }
      }
      LOG.warn(JPOMessages.getString("POWeekLoadDataSource.Fehler_Datenverarb") + JPOMessages.getString("POWeekLoadDataSource.Unbek_Feld_durch_Rep_Vorlage"));
      return null;
  }

  /* (non-Javadoc)
   * @see net.sf.jasperreports.engine.JRDataSource#next()
   */
  @Override
  public boolean next() throws JRException {
      //Setze den Index eins weiter, bis Ende erreicht ist
      //Ist Ende dann erreicht?
      if(this.miResListIndex >= 0 && this.miResListIndex < this.moResObjList.size()){
          // Each skipped or finished resource advances the outer index and recurses, so the call
          // depth grows with the number of resources passed over in one call.
          LOG.debug("Index " + this.miResListIndex + JPOMessages.getString("POWeekLoadDataSource.war_gueltig"));

          //Wenn der miListIndex == 0 ist, dann ermittle den Wert bzgl. Ressource
          if(this.miResListIndex == 0){
              //Ermittle den Boolean wert...
              try{
                  // The flag is read only at index 0, which is reached only on the first call,
                  // because the index never goes back; a missing or non-Boolean value leaves it
                  // false.
                  if(this.moPropers.containsKey("useOnlyKeyRessources")){
                      this.mbOnlyuseKeyRessources = ((Boolean)this.moPropers.get("useOnlyKeyRessources")).booleanValue();
                      LOG.debug(JPOMessages.getString("POWeekLoadDataSource.KeyRess_verwenden") + this.mbOnlyuseKeyRessources);
                  }
              }catch(Exception e){
                  LOG.error(JPOMessages.getString("POWeekLoadDataSource.Fehler_uebern_param") + e);
              }
          }

          //Wenn nur die KeyRessourcen verwendet werden sollen, so überspringe hier alle Ressourcen, welche nicht KeyRessource sind
          if(this.mbOnlyuseKeyRessources && !this.moResObjList.get(this.miResListIndex).isKeyRes()){
              // Each non-key resource is passed over here without touching its week cursor.
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Nichtkeyress_wird_ueberspr"));
              //Erhöhe Liste
              this.miResListIndex++;
              return this.next();
          }

          //Baue hier einen zweiten Index ein.
          if(this.moResObjList.get(this.miResListIndex).next()){
              // The resource's cursor now points to its next week, which getFieldValue reads.
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.naechster_Wochenindex_der_Ress"));
              return true;
          }else{
              // Once a resource reports no further week, the outer index moves past it and never
              // comes back to it.
              LOG.debug(JPOMessages.getString("POWeekLoadDataSource.Ress_abgearbeitet_naechste_versuchen"));
              //Erhöhe Liste
              this.miResListIndex++;
              return this.next();
          }
      }else{
          // After the last resource this keeps returning false; there is no rewind.
          return false;
      }
  }

  /**
   * Holds the weekly sums for one resource and works in two phases. insertValues fills the load
   * and capacity maps, keyed by the week's Monday at midnight in milliseconds. The first next()
   * then switches to reading, and after that insertValues throws.
   */
  private class POResReportObject{

      private JPOInterfaceResource  moRes                = null;
      /**
       * Both maps are written together, so they always share the same keys.
       */
      private Map<Long, Long>       moMapBur             = new HashMap<>();
      private Map<Long, Long>       moMapCap             = new HashMap<>();
      /**
       * Null before the first next(), then Long.MIN_VALUE as a value below every key, then the key
       * of the current week.
       */
      private Long                  mlIndexWeeks         = null;
      private boolean               mbFirstCallDone      = false;
      private boolean               mbIsKeyRessource     = false;

      /**
       * Repräsentiert eine Ressource mit Kapazität und Belastung je Woche
       **/
      public POResReportObject(JPOInterfaceResource poRes, boolean pbIsKeyResource){
          this.moRes = poRes;
          this.mbIsKeyRessource = pbIsKeyResource;
      }

      /**
       * Sets the cursor below all keys, so the first search in next() selects the earliest week.
       */
      private void firstCall(){
          if(null != this.moMapBur && !this.mbFirstCallDone){
              //Setze den Index auf Minimum
              this.mlIndexWeeks = Long.MIN_VALUE;
              this.mbFirstCallDone = true;
          }
      }

      /** Fügt Belastung... hinzu **/
      public void insertValues(Long plCap, Long plBur, Date poDay) throws Exception{
          // Inserting after reading has started is refused with an exception.
          if(this.mbFirstCallDone) throw new Exception(JPOMessages.getString("POWeekLoadDataSource.Fehler_Datenverarb") + JPOMessages.getString("POWeekLoadDataSource.POWLDS_Add_werte_nach_start_abfr"));

          //Finde den Key vom Wochenbeginn heraus, sollte bereits in der Tabelle enthalten sein, der mit min dem übergebenen Tag
          Long llWeekKey = this.getWeekKey(poDay);
          // When no stored week contains the day, the Monday on or before it at midnight becomes a
          // new key; for a Thursday that means three days back. Later days of the same week are
          // then matched by getWeekKey.
          if(null == llWeekKey){
              Calendar loCal = new GregorianCalendar();
              loCal.setTime(poDay);
              while(loCal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY){
                  loCal.add(Calendar.DAY_OF_WEEK, -1);
              }
              llWeekKey = POWorkCalendar.setBackToMidnight(loCal.getTime()).getTime();
          }

          //Prüfe auf null-Werte!
          if(null == this.moMapBur || null == this.moMapCap) return;

          long llBur = 0;
          long llCap = 0;

          //Hole alte Belastung, wenn vorhanden...
          if(this.moMapBur.keySet().contains(llWeekKey)){
              // Earlier days of the same week are added to. For example, capacities 480 and 300 on
              // two days of one week give a stored 780.
              llBur = this.moMapBur.get(llWeekKey).longValue();
          }
          if(this.moMapCap.keySet().contains(llWeekKey)){
              llCap = this.moMapCap.get(llWeekKey).longValue();
          }

          // The check comes before any put, so rejected values leave both maps unchanged.
          if(plBur < 0 || plCap < 0){
              throw new Exception(JPOMessages.getString("POWeekLoadDataSource.Fehler_Datenverarb") + JPOMessages.getString("POWeekLoadDataSource.POWLDS_Neg_kap_o_Bel") + JPOMessages.getString("POWeekLoadDataSource.add_werden"));
          }

          //Jetzt Addiere Werte
          llBur += plBur;
          llCap += plCap;

          LOG.debug(JPOMessages.getString("POWeekLoadDataSource.neue_werte_kap") + llCap + JPOMessages.getString("POWeekLoadDataSource.bel") + llBur + JPOMessages.getString("POWeekLoadDataSource.bei_key") + llWeekKey);

          //Schreibe jetzt die neuen Daten...
          this.moMapBur.put(llWeekKey, llBur);
          this.moMapCap.put(llWeekKey, llCap);
      }

      /**
       * Liefert den Key einer Woche zu einem Datum
       * @param poDay Datum innerhalb der Woche
       * @return Key des Wochenbeginns oder null, wenn keine passende Woche vorhanden ist
       * @throws Exception
       */
      private Long getWeekKey(Date poDay) throws Exception {
          Calendar loCal = new GregorianCalendar();

          // A linear scan over all week keys. Each week runs from its key up to one calendar week
          // later minus one millisecond, so a daylight-saving change inside the week is handled by
          // Calendar.
          for(Long loKey: this.moMapBur.keySet()){

              loCal.setTimeInMillis(loKey);
              loCal.add(Calendar.WEEK_OF_YEAR, 1);
              loCal.add(Calendar.MILLISECOND, -1);

              if(loKey <= poDay.getTime() && poDay.getTime() <= loCal.getTimeInMillis()){
                  return loKey;
              }
          }

          return null;
      }

      /** Geht von Woche zu Woche... Initial steht der Wochenindex auf dem kleinsten Wert **/
      public boolean next(){
          if(!this.mbFirstCallDone){
              this.firstCall();
          }

          if(null != this.mlIndexWeeks){
              //Finde den tagesindex, der minimal größer aber am dichtesten ist...
              long llSearched = Long.MAX_VALUE;

              // Picks the smallest key above the cursor. With keys A < B < C and the cursor at
              // Long.MIN_VALUE, successive calls select A, B, C and then find nothing.
              for(Long loKey: this.moMapBur.keySet()){
                  if(loKey > this.mlIndexWeeks && llSearched > loKey){
                      //Dann ersiche einen neuen Besseren
                      llSearched = loKey;
                  }
              }

              // If no larger key exists, the cursor keeps its last week and false is returned; an
              // empty map returns false on the very first call.
              if(llSearched < Long.MAX_VALUE){
                  //Gefunden...
                  this.mlIndexWeeks = llSearched;
                  LOG.debug(JPOMessages.getString("POWeekLoadDataSource.neuer_tagesindex") + this.mlIndexWeeks);
                  return true;
              }
          }
          //Hier keinen Index mehr gefunden...
          LOG.debug(JPOMessages.getString("POWeekLoadDataSource.kein_weiterer_tagexindex_in_ress"));
          return false;
      }

      /** Liefert die Ressource **/
      public JPOInterfaceResource getRes(){
          return this.moRes;
      }

      /** Liefert KeyRessource **/
      public boolean isKeyRes(){
          return this.mbIsKeyRessource;
      }

      /** Liefert die Belastung aktuell **/
      public Long getBur() throws Exception{
          // Before any successful next(), the cursor matches no key, so this yields null, which
          // callers must handle.
          return this.moMapBur.get(this.mlIndexWeeks);
      }

      /** Liefert die Kapazität aktuell **/
      public Long getCap() throws Exception{
          return this.moMapCap.get(this.mlIndexWeeks);
      }

      /** Liefert momentan betrachteten Tag ... **/
      public Date getDayInWeek(){
          if(null != this.mlIndexWeeks){
              // A new Date is built from the week key each time, so callers never share an
              // instance.
              return new Date(this.mlIndexWeeks);
          }else{
              return null;
          }
      }

  }

}
