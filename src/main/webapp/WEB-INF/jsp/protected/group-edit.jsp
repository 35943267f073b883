<%-- Bearbeiten bzw. Anlegen einer Gruppe mit ihren Mitgliedern; sendet action=saveGroup. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Set" %>
<%@ page import="de.eltevio.planout.common.dataObject.POSingleUser2" %>
<%@ page import="de.eltevio.planout.common.dataObject.POGroup2" %>
<%@ include file="users-common.jspf" %>
<%
    POGroup2 group = (POGroup2) request.getAttribute("group");
    boolean isNew = Boolean.TRUE.equals(request.getAttribute("isNew"));
    @SuppressWarnings("unchecked") List<POSingleUser2> allUsers = (List<POSingleUser2>) request.getAttribute("allUsers");
    @SuppressWarnings("unchecked") Set<Long> memberUserIds = (Set<Long>) request.getAttribute("memberUserIds");
%>
<form method="post" action="<%= ctx %>/protected/users">
  <input type="hidden" name="action" value="saveGroup">
  <input type="hidden" name="id" value="<%= isNew ? 0 : group.getID() %>">
  <h2><%= h(lbl.get("sectionMaster")) %></h2>
  <table>
    <tr><td><%= h(lbl.get("shortName")) %></td><td><input name="shortName" maxlength="20" value="<%= h(group.getShortName()) %>"></td></tr>
    <tr><td><%= h(lbl.get("longName")) %></td><td><input name="longName" maxlength="40" value="<%= h(group.getLongName()) %>"></td></tr>
    <tr><td><%= h(lbl.get("idNumber")) %></td><td><input name="idNumber" maxlength="20" value="<%= h(group.getIDNumber()) %>"></td></tr>
    <tr><td><%= h(lbl.get("comment")) %></td><td><textarea name="userComment" rows="3" cols="40"><%= h(group.getUserComment()) %></textarea></td></tr>
  </table>
  <h2><%= h(lbl.get("sectionMembers")) %></h2>
  <% for (POSingleUser2 u : allUsers) { %>
  <label><input type="checkbox" name="userIds" value="<%= u.getID() %>"<%= memberUserIds.contains(u.getID()) ? " checked" : "" %>> <%= h(u.getLoginName()) %> (<%= h(u.getShortName()) %>)</label><br>
  <% } %>
  <p><button type="submit"><%= h(lbl.get("save")) %></button> <a href="<%= ctx %>/protected/users/groups"><%= h(lbl.get("cancel")) %></a></p>
</form>
</body>
</html>
