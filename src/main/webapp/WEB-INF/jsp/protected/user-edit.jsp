<%-- Bearbeiten bzw. Anlegen eines Benutzers; sendet action=saveUser bzw. action=copySettings. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="java.util.List" %>
<%@ page import="java.util.Set" %>
<%@ page import="de.eltevio.planout.common.dataObject.POSingleUser2" %>
<%@ page import="de.eltevio.planout.common.dataObject.POGroup2" %>
<%@ page import="de.eltevio.planout.common.dataObject.PORole2" %>
<%@ page import="de.eltevio.server.config.PlanoutUserAdminServlet.ResourceOption" %>
<%@ include file="users-common.jspf" %>
<%
    POSingleUser2 user = (POSingleUser2) request.getAttribute("user");
    boolean isNew = Boolean.TRUE.equals(request.getAttribute("isNew"));
    @SuppressWarnings("unchecked") List<PORole2> roles = (List<PORole2>) request.getAttribute("roles");
    @SuppressWarnings("unchecked") List<POGroup2> allGroups = (List<POGroup2>) request.getAttribute("allGroups");
    @SuppressWarnings("unchecked") Set<Long> memberGroupIds = (Set<Long>) request.getAttribute("memberGroupIds");
    @SuppressWarnings("unchecked") List<ResourceOption> allResources = (List<ResourceOption>) request.getAttribute("allResources");
    @SuppressWarnings("unchecked") Set<Long> assignedResourceIds = (Set<Long>) request.getAttribute("assignedResourceIds");
    @SuppressWarnings("unchecked") List<POSingleUser2> copyTargets = (List<POSingleUser2>) request.getAttribute("copyTargets");
    long roleId = user.getRole() == null ? 0 : user.getRole().getID();
%>
<form method="post" action="<%= ctx %>/protected/users">
  <input type="hidden" name="action" value="saveUser">
  <input type="hidden" name="id" value="<%= isNew ? 0 : user.getID() %>">
  <h2><%= h(lbl.get("sectionMaster")) %></h2>
  <table>
    <tr><td><%= h(lbl.get("login")) %></td><td><input name="loginName" value="<%= h(user.getLoginName()) %>"></td></tr>
    <tr><td><%= h(lbl.get("shortName")) %></td><td><input name="shortName" maxlength="20" value="<%= h(user.getShortName()) %>"></td></tr>
    <tr><td><%= h(lbl.get("longName")) %></td><td><input name="longName" maxlength="40" value="<%= h(user.getLongName()) %>"></td></tr>
    <tr><td><%= h(lbl.get("idNumber")) %></td><td><input name="idNumber" maxlength="20" value="<%= h(user.getIDNumber()) %>"></td></tr>
    <tr><td><%= h(lbl.get(isNew ? "password" : "pwdNew")) %></td>
        <td><input type="password" name="password" value=""><%= isNew ? "" : " " + h(lbl.get("pwdKeep")) %></td></tr>
    <tr><td><%= h(lbl.get("email")) %> (To)</td><td><input name="emailTo" value="<%= h(user.getEmailTo()) %>"></td></tr>
    <tr><td><%= h(lbl.get("email")) %> (Cc)</td><td><input name="emailCc" value="<%= h(user.getEmailCc()) %>"></td></tr>
    <tr><td><%= h(lbl.get("role")) %></td><td><select name="roleId">
      <option value="0"><%= h(lbl.get("roleNone")) %></option>
      <% for (PORole2 r : roles) { %>
      <option value="<%= r.getID() %>"<%= r.getID() == roleId ? " selected" : "" %>><%= h(r.getShortName()) %></option>
      <% } %>
    </select></td></tr>
    <tr><td><%= h(lbl.get("admin")) %></td><td><input type="checkbox" name="admin" value="true"<%= user.getAdmin() ? " checked" : "" %>></td></tr>
    <tr><td><%= h(lbl.get("active")) %></td><td><input type="checkbox" name="active" value="true"<%= user.getActiv() ? " checked" : "" %>></td></tr>
    <tr><td><%= h(lbl.get("comment")) %></td><td><textarea name="userComment" rows="3" cols="40"><%= h(user.getUserComment()) %></textarea></td></tr>
  </table>

  <h2><%= h(lbl.get("sectionGroups")) %></h2>
  <p><%= h(lbl.get("groupsHint")) %></p>
  <% if (allGroups.isEmpty()) { %><p><%= h(lbl.get("noGroups")) %></p><% } %>
  <% for (POGroup2 g : allGroups) { %>
  <label><input type="checkbox" name="groupIds" value="<%= g.getID() %>"<%= memberGroupIds.contains(g.getID()) ? " checked" : "" %>> <%= h(g.getShortName()) %></label><br>
  <% } %>

  <h2><%= h(lbl.get("sectionResources")) %></h2>
  <p><%= h(lbl.get("resourcesHint")) %></p>
  <% if (allResources.isEmpty()) { %><p><%= h(lbl.get("noResources")) %></p><% } %>
  <% for (ResourceOption r : allResources) { %>
  <label><input type="checkbox" name="resourceIds" value="<%= r.getId() %>"<%= assignedResourceIds.contains(r.getId()) ? " checked" : "" %>> <%= h(r.getLabel()) %></label><br>
  <% } %>

  <p><button type="submit"><%= h(lbl.get("save")) %></button> <a href="<%= ctx %>/protected/users"><%= h(lbl.get("cancel")) %></a></p>
</form>

<% if (!isNew) { %>
<form method="post" action="<%= ctx %>/protected/users">
  <input type="hidden" name="action" value="copySettings">
  <input type="hidden" name="id" value="<%= user.getID() %>">
  <h2><%= h(lbl.get("sectionCopy")) %></h2>
  <p><%= h(lbl.get("copyHint")) %></p>
  <% for (POSingleUser2 u : copyTargets) { %>
  <label><input type="checkbox" name="copyToIds" value="<%= u.getID() %>"> <%= h(u.getLoginName()) %></label><br>
  <% } %>
  <p><button type="submit"><%= h(lbl.get("copyNow")) %></button></p>
</form>
<% } %>
<p><a href="<%= ctx %>/protected/users"><%= h(lbl.get("back")) %></a></p>
</body>
</html>
