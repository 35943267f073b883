<%-- Backup-Einstellungen (PlanoutDbConfigServlet): Abschnitt databasebackup, Felder nach Schlüssel. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List, java.util.Map" %>
<%!
    private static String esc(Object po) {
        if (po == null) {
            return "";
        }
        return po.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
%>
<%
    @SuppressWarnings("unchecked")
    List<String> keys = (List<String>) request.getAttribute("backupKeys");
    @SuppressWarnings("unchecked")
    Map<String, String> values = (Map<String, String>) request.getAttribute("backupSection");
    @SuppressWarnings("unchecked")
    Map<String, String> hints = (Map<String, String>) request.getAttribute("fieldHints");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>PLANOUT Datenbank-Sicherung</title>
<style>
  body { font-family: sans-serif; margin: 2em; }
  label { display: inline-block; min-width: 12em; }
  .message { color: #060; } .error { color: #a00; } .hint { color: #666; font-size: smaller; }
</style>
</head>
<body>
<h1>Datenbank-Sicherung</h1>
<p class="hint"><%= esc(request.getAttribute("jndiNote")) %></p>
<p class="hint">Datei: <%= esc(request.getAttribute("configPath")) %></p>
<% if (request.getAttribute("message") != null) { %><p class="message"><%= esc(request.getAttribute("message")) %></p><% } %>
<% if (request.getAttribute("error") != null) { %><p class="error"><%= esc(request.getAttribute("error")) %></p><% } %>

<% if (keys != null) { %>
<form method="post" action="<%= esc(request.getContextPath()) %>/planout/db-config/edit">
<%   for (String key : keys) { %>
  <p>
    <label for="<%= esc(key) %>"><%= esc(key) %></label>
    <input type="text" id="<%= esc(key) %>" name="<%= esc(key) %>" value="<%= esc(values == null ? null : values.get(key)) %>" size="40">
    <span class="hint"><%= esc(hints == null ? null : hints.get(key)) %></span>
  </p>
<%   } %>
  <p><button type="submit">Speichern</button></p>
</form>
<% } %>
</body>
</html>
