<%-- Listen der Benutzer, Gruppen oder Rollen (je nach Attribut users, groups oder roles). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List" %>
<%@ page import="de.eltevio.planout.common.dataObject.POSingleUser2" %>
<%@ page import="de.eltevio.planout.common.dataObject.POGroup2" %>
<%@ page import="de.eltevio.planout.common.dataObject.PORole2" %>
<%@ include file="users-common.jspf" %>
<p><%= h(lbl.get("intro")) %></p>
<%
    @SuppressWarnings("unchecked") List<POSingleUser2> users = (List<POSingleUser2>) request.getAttribute("users");
    @SuppressWarnings("unchecked") List<POGroup2> groups = (List<POGroup2>) request.getAttribute("groups");
    @SuppressWarnings("unchecked") List<PORole2> roles = (List<PORole2>) request.getAttribute("roles");
%>
<% if (users != null) { %>
<p><a href="<%= ctx %>/protected/users/edit?id=new"><%= h(lbl.get("newUser")) %></a></p>
<table border="1" cellpadding="4">
  <tr><th><%= h(lbl.get("colId")) %></th><th><%= h(lbl.get("colLogin")) %></th><th><%= h(lbl.get("colShort")) %></th>
      <th><%= h(lbl.get("colLong")) %></th><th><%= h(lbl.get("colRole")) %></th><th><%= h(lbl.get("colActive")) %></th>
      <th><%= h(lbl.get("colAdmin")) %></th><th></th></tr>
  <% for (POSingleUser2 u : users) { %>
  <tr>
    <td><%= u.getID() %></td><td><%= h(u.getLoginName()) %></td><td><%= h(u.getShortName()) %></td><td><%= h(u.getLongName()) %></td>
    <td><%= u.getRole() == null ? "" : h(u.getRole().getShortName()) %></td>
    <td><%= h(lbl.get(u.getActiv() ? "yes" : "no")) %></td><td><%= h(lbl.get(u.getAdmin() ? "yes" : "no")) %></td>
    <td>
      <a href="<%= ctx %>/protected/users/edit?id=<%= u.getID() %>"><%= h(lbl.get("edit")) %></a>
      <form method="post" action="<%= ctx %>/protected/users" style="display:inline" onsubmit="return confirm('<%= h(lbl.get("confirmUser")) %>');">
        <input type="hidden" name="action" value="deleteUser"><input type="hidden" name="id" value="<%= u.getID() %>">
        <button type="submit"><%= h(lbl.get("delete")) %></button>
      </form>
    </td>
  </tr>
  <% } %>
</table>
<% } %>
<% if (groups != null) { %>
<p><a href="<%= ctx %>/protected/users/groups/edit?id=new"><%= h(lbl.get("newGroup")) %></a></p>
<table border="1" cellpadding="4">
  <tr><th><%= h(lbl.get("colId")) %></th><th><%= h(lbl.get("colShort")) %></th><th><%= h(lbl.get("colLong")) %></th>
      <th><%= h(lbl.get("colMembers")) %></th><th></th></tr>
  <% for (POGroup2 g : groups) { %>
  <tr>
    <td><%= g.getID() %></td><td><%= h(g.getShortName()) %></td><td><%= h(g.getLongName()) %></td>
    <td><%= g.getUsers() == null ? 0 : g.getUsers().size() %></td>
    <td>
      <a href="<%= ctx %>/protected/users/groups/edit?id=<%= g.getID() %>"><%= h(lbl.get("edit")) %></a>
      <form method="post" action="<%= ctx %>/protected/users" style="display:inline" onsubmit="return confirm('<%= h(lbl.get("confirmGroup")) %>');">
        <input type="hidden" name="action" value="deleteGroup"><input type="hidden" name="id" value="<%= g.getID() %>">
        <button type="submit"><%= h(lbl.get("delete")) %></button>
      </form>
    </td>
  </tr>
  <% } %>
</table>
<% } %>
<% if (roles != null) { %>
<p><a href="<%= ctx %>/protected/users/roles/edit?id=new"><%= h(lbl.get("newRole")) %></a></p>
<table border="1" cellpadding="4">
  <tr><th><%= h(lbl.get("colId")) %></th><th><%= h(lbl.get("colShort")) %></th><th><%= h(lbl.get("colLong")) %></th><th></th></tr>
  <% for (PORole2 r : roles) { %>
  <tr>
    <td><%= r.getID() %></td><td><%= h(r.getShortName()) %></td><td><%= h(r.getLongName()) %></td>
    <td>
      <a href="<%= ctx %>/protected/users/roles/edit?id=<%= r.getID() %>"><%= h(lbl.get("edit")) %></a>
      <form method="post" action="<%= ctx %>/protected/users" style="display:inline" onsubmit="return confirm('<%= h(lbl.get("confirmRole")) %>');">
        <input type="hidden" name="action" value="deleteRole"><input type="hidden" name="id" value="<%= r.getID() %>">
        <button type="submit"><%= h(lbl.get("delete")) %></button>
      </form>
    </td>
  </tr>
  <% } %>
</table>
<% } %>
</body>
</html>
