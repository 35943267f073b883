<%-- Office-365-Mailversand testen (MailServlet, /office365/mail): Absender, Empfänger, Betreff, HTML-Text, Anhang. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%!
    private static String esc(Object po) {
        if (po == null) {
            return "";
        }
        return po.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>PLANOUT Office-365-Mail</title>
<style>
  body { font-family: sans-serif; margin: 2em; }
  label { display: inline-block; min-width: 8em; vertical-align: top; }
  .message { color: #060; } .error { color: #a00; }
</style>
</head>
<body>
<h1>Office-365-Mail senden</h1>
<% if (request.getAttribute("message") != null) { %><p class="message"><%= esc(request.getAttribute("message")) %></p><% } %>
<% if (request.getAttribute("error") != null) { %><p class="error"><%= esc(request.getAttribute("error")) %></p><% } %>
<form method="post" action="<%= esc(request.getContextPath()) %>/office365/mail" enctype="multipart/form-data">
  <p><label for="from">Von</label> <input type="email" id="from" name="from" value="<%= esc(request.getAttribute("from")) %>" size="40" required></p>
  <p><label for="to">An</label> <input type="email" id="to" name="to" value="<%= esc(request.getAttribute("to")) %>" size="40" required></p>
  <p><label for="subject">Betreff</label> <input type="text" id="subject" name="subject" value="<%= esc(request.getAttribute("subject")) %>" size="60" required></p>
  <p><label for="body">Text (HTML)</label> <textarea id="body" name="body" rows="10" cols="60" required><%= esc(request.getAttribute("body")) %></textarea></p>
  <p><label for="file">Anhang</label> <input type="file" id="file" name="file"></p>
  <p><button type="submit">Senden</button></p>
</form>
</body>
</html>
