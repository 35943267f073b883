<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="de.eltevio.planout.license.POLicenseData, de.eltevio.server.licensemanager.POLicenseinformations" %>
<%-- Lizenzseite (LicenseServlet, /protected/license/edit): Stand der Lizenz, Upload, die vier Namenslisten --%>
<%!
    private static String esc(Object poValue) {
        if (poValue == null) {
            return "";
        }
        return String.valueOf(poValue).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;");
    }
%>
<%
    String lstrCtx = request.getContextPath();
    POLicenseinformations loInfos = (POLicenseinformations) request.getAttribute("licenseInfos");
    POLicenseData loData = (POLicenseData) request.getAttribute("licenseData");
    // Upload-Fehler des POServerFileuploadServlet: einmal anzeigen, dann aus der Session nehmen
    Object loUploadError = session.getAttribute("uploadError");
    if (loUploadError != null) {
        session.removeAttribute("uploadError");
    }
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Lizenz</title>
</head>
<body>
<h1>Lizenz</h1>

<% if (request.getAttribute("message") != null) { %>
<p class="message"><%= esc(request.getAttribute("message")) %></p>
<% } %>
<% if (request.getAttribute("error") != null) { %>
<p class="error"><%= esc(request.getAttribute("error")) %></p>
<% } %>
<% if (loUploadError != null) { %>
<p class="error"><%= esc(loUploadError) %></p>
<% } %>

<h2>Aktive Lizenz</h2>
<% if (loInfos == null || !loInfos.isLicenseLoaded() || loData == null) { %>
<p id="licenseStatus">Keine Lizenz geladen (Quelle: <%= esc(loInfos == null ? "" : loInfos.getSource()) %>)</p>
<% } else { %>
<table>
  <tr><td>Quelle</td><td id="licenseSource"><%= esc(loInfos.getSource()) %></td></tr>
  <tr><td>Firma</td><td><%= esc(loData.getFirma()) %></td></tr>
  <tr><td>Ort</td><td><%= esc(loData.getOrt()) %></td></tr>
  <tr><td>Lizenztyp</td><td><%= esc(loData.getLicenseType()) %></td></tr>
  <tr><td>Version</td><td><%= esc(loData.getVersion()) %></td></tr>
  <tr><td>Ablaufdatum</td><td><%= esc(loData.getLicenseProperties().getProperty("Ablaufdatum")) %></td></tr>
  <tr><td>Voll (Benutzer / Rechner / Floating)</td>
      <td><%= loData.getFullUserLicenses() %> / <%= loData.getFullComputerLicenses() %> / <%= loData.getFloatingFull() %></td></tr>
  <tr><td>Viewer (Benutzer / Rechner / Floating)</td>
      <td><%= loData.getViewerUserLicenses() %> / <%= loData.getViewerComputerLicenses() %> / <%= loData.getFloatingViewer() %></td></tr>
  <tr><td>Vergebene Lizenzen</td><td><%= loInfos.getActiveClients() %></td></tr>
</table>
<% } %>

<h2>Lizenzdatei hochladen</h2>
<form method="post" action="<%= esc(lstrCtx) %>/protected/fileupload/license" enctype="multipart/form-data">
  <input type="file" name="file">
  <button type="submit">Hochladen</button>
</form>

<h2>Namenslisten (ein Eintrag je Zeile)</h2>
<form method="post" action="<%= esc(lstrCtx) %>/protected/license/edit">
  <input type="hidden" name="action" value="saveLists">
  <p>Vollversion, Rechner<br>
  <textarea name="fullComputerLicense" rows="6" cols="40"><%= esc(request.getAttribute("fullComputerLicense")) %></textarea></p>
  <p>Vollversion, Benutzer<br>
  <textarea name="fullUserLicense" rows="6" cols="40"><%= esc(request.getAttribute("fullUserLicense")) %></textarea></p>
  <p>Viewer, Rechner<br>
  <textarea name="viewerComputerLicense" rows="6" cols="40"><%= esc(request.getAttribute("viewerComputerLicense")) %></textarea></p>
  <p>Viewer, Benutzer<br>
  <textarea name="viewerUserLicense" rows="6" cols="40"><%= esc(request.getAttribute("viewerUserLicense")) %></textarea></p>
  <button type="submit">Speichern</button>
</form>
</body>
</html>
