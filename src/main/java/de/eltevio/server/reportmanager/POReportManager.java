package de.eltevio.server.reportmanager;

import de.eltevio.planout.common.DB.JPODBInterfaceZ;
import de.eltevio.planout.common.DB.JPOGetDBInterface;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.common.reporter.POReportParameterInfo;
import de.eltevio.planout.common.reporter.POReportShortInfo;
import de.eltevio.planout.common.reporter.POReportShortInfo_impl;
import de.eltevio.planout.common.util.POResourceFinderUtil;
import de.eltevio.planout.poServer.report.jasper.data.interfaces.POReportDataSource;
import de.eltevio.planout.poServer.report.jasper.parse.POReportHeaderObject;
import de.eltevio.planout.poServer.report.jasper.parse.POReporterXMLParser;
import de.eltevio.planout.poServer.report.jasper.reporting.POReportHandler;
import de.eltevio.server.common.POBaseService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.annotation.PostConstruct;

import net.sf.jasperreports.engine.JasperPrint;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class POReportManager extends POBaseService implements IPOReportManager {

  private static final Logger LOG = LoggerFactory.getLogger(POReportManager.class);

  /**
   * Short descriptions returned by listReports and replaced wholesale at the end of
   * initTheService. Vector locks on the list itself, the same monitor listReports synchronizes on.
   */
  private List<POReportShortInfo> mstrReportShortInfoList = new Vector<POReportShortInfo>();
  /**
   * Parsed XML descriptions keyed by the jasper file name including its extension, for example
   * "Project List.jasper". getShortInfoObjectForReport fills it, and createReport and the getters
   * read it.
   */
  private Map<String, POReportParameterInfo> moReportsMap = new HashMap<String, POReportParameterInfo>();

  /**
   * Runs once after construction; any exception is logged, and the shared list then keeps whatever
   * it held before.
   */
  @PostConstruct
  private void initTheService() {
    try {
      // Entries are collected here first, so the shared list is replaced only after every report
      // parsed without an exception.
      List<POReportShortInfo> loTmpShortInfoList = new ArrayList<POReportShortInfo>();

      List<URL> loFoundJaspers = POResourceFinderUtil.findResources("classpath*:/reporttemplates/*.jasper");

      List<URL> loXMLFiles = POResourceFinderUtil.findResources("classpath*:/reporttemplates/*.xml");

      for (URL loUrl : loFoundJaspers) {
        // Takes the text after the last slash and turns %20 back into a space, so
        // .../reporttemplates/Project%20List.jasper gives "Project List.jasper".
        String lstrJasperName =
          loUrl.toExternalForm().substring(loUrl.toExternalForm().lastIndexOf("/") + 1, loUrl.toExternalForm().length())
            .replace("%20", " ");
        for (URL loXMLUrl : loXMLFiles) {
          String lstrXMLName =
            loXMLUrl.toExternalForm()
              .substring(loXMLUrl.toExternalForm().lastIndexOf("/") + 1, loXMLUrl.toExternalForm().length()).replace("%20", " ");
          // Names are compared without their extension, so "Project List.jasper" pairs with
          // "Project List.xml". The break keeps only the first matching XML, and a .jasper file
          // without any XML is not listed.
          if (cutFileExtension(lstrJasperName).equals(cutFileExtension(lstrXMLName))) {
            loTmpShortInfoList.add(getShortInfoObjectForReport(lstrJasperName, loUrl, loXMLUrl, null));
            LOG.debug("report found @ " + loUrl.toExternalForm());
            break;
          }
        }

      }

      // all is loaded and parsed ..

      synchronized (moReportsMap) {
        // remove obsolete infos;
        // lets run through our report data keys ...
        Set<String> lstrKeys = moReportsMap.keySet();
        // Each key is compared with getIdentifier of every collected entry; the key is removed
        // only on reaching the last entry without a match, so an empty collected list removes
        // nothing.
        for (String lstrSingleReportIdentifier : lstrKeys) {
          // and go on through our temporary list
          Iterator<POReportShortInfo> loIter = loTmpShortInfoList.iterator();
          while (loIter.hasNext()) {
            POReportShortInfo loSingleInfo = loIter.next();
            if (loSingleInfo.getIdentifier().equals(lstrSingleReportIdentifier)) {
              break;
            } else if (!loIter.hasNext()) {
              // no report in the list has this identifier
              lstrKeys.remove(lstrSingleReportIdentifier);
            }
          }
        }

      }
      mstrReportShortInfoList.clear();
      mstrReportShortInfoList.addAll(loTmpShortInfoList);
    } catch (Exception e) {
      LOG.error("unexpected error", e);
    }
  }

  /**
   * Keeps everything before the last dot; the names passed in come from the *.jasper and *.xml
   * patterns, so a dot is always present.
   */
  private String cutFileExtension(String pstrFileNameString) {
    return pstrFileNameString.substring(0, pstrFileNameString.lastIndexOf("."));
  } // end of 'cutFileExtension()'

  private POReportShortInfo getShortInfoObjectForReport(String name, URL poJasper, URL poXML, String pstrReportFileName)
    throws IOException {
    POReportShortInfo_impl loReturnShortInfo = new POReportShortInfo_impl();
    // initTheService always passes two found URLs, so the parsing branch is the one it uses.
    if ((null != poJasper) && (null != poXML)) {
      // create shortInfoObject ... and fill this up
      // report found ... begin parsing
      String lstrXMLContent;
      InputStream loXMLStream = poXML.openStream();
      try {
        lstrXMLContent = IOUtils.toString(loXMLStream);
      } finally {
        loXMLStream.close();
      }
      loReturnShortInfo.setReportName(name);
      POReportParameterInfo loReportDescription = new POReportParameterInfo();
      // each one file, and add complete parameter list
      this.moReportsMap.put(loReturnShortInfo.getReportName(), new POReporterXMLParser().parseFile(lstrXMLContent));
      loReportDescription = this.moReportsMap.get(loReturnShortInfo.getReportName());
      // The header identifier is overwritten with the jasper file name, so the identifier copied
      // below always equals the map key that createReport looks up.
      if (loReportDescription.hasHeader()) {
        loReportDescription.getHeader().mstrReportIdentifier = loReturnShortInfo.getReportName();
      }
      POReportHeaderObject loReportHeader = null;
      if (loReportDescription.hasHeader()) {
        loReportHeader = loReportDescription.getHeader();
      } else {
        LOG.warn(JPOMessages.getString("POReportDelegate_impl.Fehler_Parsen")
          + JPOMessages.getString("POReportDelegate_impl.Header_nicht_lesbar"));
      }
      if (null != loReportHeader) {
        // Each header value replaces the short-info default only when it is non-null.
        if (null != loReportHeader.mstrReportDescription) {
          loReturnShortInfo.mstrDescription = loReportHeader.mstrReportDescription;
        }
        if (null != loReportHeader.mstrStartPoint) {
          loReturnShortInfo.mstrStartPoint = loReportHeader.mstrStartPoint;
        }
        if (null != loReportHeader.mstrReportIdentifier) {
          loReturnShortInfo.mstrReportIdentifier = loReportHeader.mstrReportIdentifier;
        }
        if (null != loReportHeader.mstrReportName) {
          loReturnShortInfo.mstrReportName = loReportHeader.mstrReportName;
        }
        // Any non-empty value other than "false", in any letter case, marks a context report; an
        // empty or missing value leaves the default untouched.
        if ((null != loReportHeader.mstrIsContextRep) && (loReportHeader.mstrIsContextRep.length() > 0)) {
          if (loReportHeader.mstrIsContextRep.toLowerCase(Locale.ENGLISH).equals("false")) {
            loReturnShortInfo.mbIsContextReport = false;
          } else {
            loReturnShortInfo.mbIsContextReport = true;
          }
        }
        // Same rule as above: only "false" turns the listed flag off, and an empty value leaves it
        // unchanged.
        if ((null != loReportHeader.mstrIsListedRep) && (loReportHeader.mstrIsListedRep.length() > 0)) {
          if (loReportHeader.mstrIsListedRep.toLowerCase(Locale.ENGLISH).equals("false")) {
            loReturnShortInfo.mbIsListedReport = false;
          } else {
            loReturnShortInfo.mbIsListedReport = true;
          }
        }
        // Unlike the two flags above, this one turns on only for the word "true"; any other
        // non-empty value turns it off.
        if ((null != loReportHeader.mstrAllowExecuteOnView) && (loReportHeader.mstrAllowExecuteOnView.length() > 0)) {
          if (loReportHeader.mstrAllowExecuteOnView.toLowerCase(Locale.ENGLISH).equals("true")) {
            loReturnShortInfo.mbAllowExecuteOnView = true;
          } else {
            loReturnShortInfo.mbAllowExecuteOnView = false;
          }
        }
      }
    } else {
      // report files not found ..
      // fill some other values to keep the informations
      loReturnShortInfo.setReportName("null");
      LOG.error(JPOMessages.getString("POReportDelegate_impl.Reportfile_not_found"));
    }
    return loReturnShortInfo;
  } // end of 'getShortInfoObjectForReport()'

  @Override
  public JasperPrint createReport(String pstrReportIdentifier, Map<String, Object> poPropertiesMap) throws Exception {
    try {
      POReportHandler loHandler = new POReportHandler();
      loHandler.clearReportParameters();
      // The identifier is the jasper file name, so it is appended to the template folder to find
      // the file again; only the first match is filled.
      List<URL> loRepRes =
        POResourceFinderUtil.findResources("classpath*:/reporttemplates/" + pstrReportIdentifier);
      // An identifier absent from moReportsMap makes get return null here, and the resulting
      // exception ends as a RemoteException below.
      String lstrDataSource = this.moReportsMap.get(pstrReportIdentifier).getHeader().mstrDataSource;
      if ((loRepRes != null) && (loRepRes.size() > 0)) {
        // the report header decides whether a data source class or the db connection is used
        if (lstrDataSource != null) {
          // the data source class named in the header must implement POReportDataSource
          Class loClass = this.getClass().getClassLoader().loadClass(lstrDataSource);
          // getInterfaces lists only the interfaces the class declares itself, so a class that
          // inherits POReportDataSource from a superclass is rejected.
          Class[] loInterfaces = loClass.getInterfaces();
          boolean lbHasInterface = false;
          for (int i = 0; (loInterfaces != null) && (i < loInterfaces.length); i++) {
            if (loInterfaces[i].equals(POReportDataSource.class)) {
              lbHasInterface = true;
            }
          }
          if (lbHasInterface) {
            // The class needs an accessible no-argument constructor; it receives the same property
            // map that is passed on as report parameters.
            POReportDataSource loSource = (POReportDataSource) loClass.newInstance();
            loSource.setProperties(poPropertiesMap);
            // If filling fails, control falls through to the general error log and the method
            // returns null.
            if (loHandler.fillPrintableReport(loRepRes.get(0).openStream(), poPropertiesMap, loSource)) {
              return loHandler.getPrintableReport();
            }
          } else { // data source class does not implement POReportDataSource
            LOG.error(JPOMessages.getString("POReportDelegate_impl.Datenquelle_ungueltig")
              + JPOMessages.getString("POReportDelegate_impl.nicht_implementiert"));
          }
        } else {
          // The connection is fetched from the shared database instance here and fetched again for
          // the fill.
          if (null != ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).getConnection()) {
            // use isr and db-conn
            if (loHandler.fillPrintableReport(loRepRes.get(0).openStream(), poPropertiesMap,
              ((JPODBInterfaceZ) JPOGetDBInterface.getDBInstance()).getConnection())) {
              return loHandler.getPrintableReport();

            }
          } else {
            LOG.error(JPOMessages.getString("POReportDelegate_impl.DB_Verbindung_nicht_ermittelt"));
          }
        }
      }
      // Reached whenever no report was produced: no file found, an invalid data-source class, no
      // connection, or a failed fill.
      LOG.error(JPOMessages.getString("POReportDelegate_impl.Fehler_Report"));
      return null;
    } catch (Exception ex) {
      LOG.error("Unexpected error", ex);
      // Every exception is logged and rethrown as a RemoteException with the original as its
      // cause.
      throw new RemoteException(ex.getMessage(), ex);
    }
  }

  @Override
  public Map<String, POReportParameterInfo> getAllReportParameterInfos() throws Exception {
    // Copies the entries while holding the map's monitor; the POReportParameterInfo values
    // themselves are shared with the map, not copied.
    Map<String, POReportParameterInfo> loReturnMap = new HashMap<String, POReportParameterInfo>();
    synchronized (this.moReportsMap) {
      Set<String> loKeys = this.moReportsMap.keySet();
      for (String lstrSingleKey : loKeys) {
        loReturnMap.put(lstrSingleKey, this.moReportsMap.get(lstrSingleKey));
      }
    }
    return loReturnMap;
  }

  @Override
  public POReportParameterInfo getReportParameterInfo(String pstrReportIdentifier) throws Exception {
    POReportParameterInfo loTempParamList = null;
    synchronized (this.moReportsMap) {
      // Null when no report was registered under this identifier.
      loTempParamList = this.moReportsMap.get(pstrReportIdentifier);
    }
    return loTempParamList;
  }

  @Override
  public List<POReportShortInfo> listReports() throws RemoteException {
    // Returns a snapshot, so later replacements of the catalogue do not show in the list a caller
    // already holds.
    List<POReportShortInfo> loReturnList = new ArrayList<POReportShortInfo>(0);
    synchronized (this.mstrReportShortInfoList) {
      loReturnList.addAll(this.mstrReportShortInfoList);
    }
    return loReturnList;
  }
}
