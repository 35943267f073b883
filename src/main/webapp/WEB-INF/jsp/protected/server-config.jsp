<%-- Server-Einstellungen (PlanoutServerConfigServlet): Panels aus POServerConfigUiModel, Felder "section.key". --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List, de.eltevio.server.config.POServerConfigUiModel.Panel, de.eltevio.server.config.POServerConfigUiModel.Field, de.eltevio.server.config.POServerConfigUiModel.Option" %>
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
    List<Panel> panels = (List<Panel>) request.getAttribute("panels");
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title><%= esc(request.getAttribute("pageTitle")) %></title>
<style>
  body { font-family: sans-serif; margin: 2em; }
  fieldset { margin-bottom: 1em; }
  label { display: inline-block; min-width: 18em; }
  .message { color: #060; } .error { color: #a00; } .hint { color: #666; font-size: smaller; }
</style>
</head>
<body>
<h1><%= esc(request.getAttribute("pageTitle")) %></h1>
<% if (request.getAttribute("intro") != null) { %><p><%= esc(request.getAttribute("intro")) %></p><% } %>
<% if (request.getAttribute("adminOnly") != null) { %><p class="hint"><%= esc(request.getAttribute("adminOnly")) %></p><% } %>
<% if (request.getAttribute("message") != null) { %><p class="message"><%= esc(request.getAttribute("message")) %></p><% } %>
<% if (request.getAttribute("error") != null) { %><p class="error"><%= esc(request.getAttribute("error")) %></p><% } %>

<% if (panels != null) { %>
<form method="post" action="<%= esc(request.getContextPath()) %>/protected/server-config/edit">
<% for (Panel p : panels) { %>
  <details id="<%= esc(p.getId()) %>" <%= p.isOpen() ? "open" : "" %>>
    <summary><%= esc(p.getTitle()) %></summary>
    <fieldset>
      <p class="hint"><%= esc(p.getDescription()) %></p>
<%   if (p.isLinkPanel()) { %>
      <p><a href="<%= esc(p.getLinkUrl()) %>"><%= esc(p.getLinkLabel()) %></a></p>
<%   } %>
<%   for (Field f : p.getFields()) {
         String name = esc(f.getName());
         String type = f.getTypeName(); %>
      <p>
        <label for="<%= name %>"><%= esc(f.getLabel()) %></label>
<%       if ("CHECKBOX".equals(type)) { %>
        <input type="checkbox" id="<%= name %>" name="<%= name %>" value="true" <%= f.isChecked() ? "checked" : "" %>>
<%       } else if ("SELECT".equals(type)) { %>
        <select id="<%= name %>" name="<%= name %>">
<%           for (Option o : f.getOptions()) { %>
          <option value="<%= esc(o.getValue()) %>" <%= o.getValue().equals(f.getValue()) ? "selected" : "" %>><%= esc(o.getLabel()) %></option>
<%           } %>
        </select>
<%       } else if ("PASSWORD".equals(type)) { %>
        <input type="password" id="<%= name %>" name="<%= name %>" value="" autocomplete="new-password">
        <span class="hint"><%= esc(request.getAttribute("secretKeep")) %></span>
<%       } else if ("NUMBER".equals(type)) { %>
        <input type="number" id="<%= name %>" name="<%= name %>" value="<%= esc(f.getValue()) %>">
<%       } else { %>
        <input type="text" id="<%= name %>" name="<%= name %>" value="<%= esc(f.getValue()) %>" size="40">
<%       } %>
      </p>
<%   } %>
<%   if (p.isSmtpPanel()) { %>
      <p>
        <label for="testSmtpTo"><%= esc(request.getAttribute("testSmtpLabel")) %></label>
        <input type="email" id="testSmtpTo" name="testSmtpTo" value="">
        <button type="submit" name="action" value="testSmtp"><%= esc(request.getAttribute("testSmtpLabel")) %></button>
        <span class="hint"><%= esc(request.getAttribute("testSmtpHint")) %></span>
      </p>
<%   } %>
    </fieldset>
  </details>
<% } %>
  <p><button type="submit" name="action" value="save"><%= esc(request.getAttribute("saveLabel")) %></button></p>
</form>
<% } %>
</body>
</html>
