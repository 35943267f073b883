<%-- Bearbeiten bzw. Anlegen einer Rolle mit den Rechten auf GUI-Komponenten; sendet action=saveRole. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List" %>
<%@ page import="de.eltevio.planout.common.dataObject.PORole2" %>
<%@ page import="de.eltevio.server.config.PlanoutUserAdminServlet.GuiNode" %>
<%@ include file="users-common.jspf" %>
<%
    PORole2 role = (PORole2) request.getAttribute("role");
    boolean isNew = Boolean.TRUE.equals(request.getAttribute("isNew"));
    @SuppressWarnings("unchecked") List<GuiNode> guiNodes = (List<GuiNode>) request.getAttribute("guiNodes");
%>
<form method="post" action="<%= ctx %>/protected/users">
  <input type="hidden" name="action" value="saveRole">
  <input type="hidden" name="id" value="<%= isNew ? 0 : role.getID() %>">
  <h2><%= h(lbl.get("sectionMaster")) %></h2>
  <table>
    <tr><td><%= h(lbl.get("shortName")) %></td><td><input name="shortName" value="<%= h(role.getShortName()) %>"></td></tr>
    <tr><td><%= h(lbl.get("longName")) %></td><td><input name="longName" value="<%= h(role.getLongName()) %>"></td></tr>
    <tr><td><%= h(lbl.get("comment")) %></td><td><textarea name="userComment" rows="3" cols="40"><%= h(role.getUserComment()) %></textarea></td></tr>
  </table>
  <h2><%= h(lbl.get("sectionGui")) %></h2>
  <p><%= h(lbl.get("guiHint")) %></p>
  <table border="1" cellpadding="3">
    <tr><th><%= h(lbl.get("guiElement")) %></th><th><%= h(lbl.get("guiEnabled")) %></th><th><%= h(lbl.get("guiVisible")) %></th></tr>
    <% for (GuiNode n : guiNodes) { %>
    <tr>
      <td style="padding-left:<%= n.getPadPx() %>px"><input type="hidden" name="guiId" value="<%= n.getId() %>"><%= h(n.getLabel()) %></td>
      <td><input type="checkbox" name="guiEnabled_<%= n.getId() %>" value="true"<%= n.isEnabled() ? " checked" : "" %>></td>
      <td><input type="checkbox" name="guiVisible_<%= n.getId() %>" value="true"<%= n.isVisible() ? " checked" : "" %>></td>
    </tr>
    <% } %>
  </table>
  <p><button type="submit"><%= h(lbl.get("save")) %></button> <a href="<%= ctx %>/protected/users/roles"><%= h(lbl.get("cancel")) %></a></p>
</form>
</body>
</html>
