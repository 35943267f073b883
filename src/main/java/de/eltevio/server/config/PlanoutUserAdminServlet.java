/*
 * Serves the web administration pages for users, groups and roles. A GET request is routed by its
 * servlet path to a list or edit view, which loads data from the user manager, stores it as
 * request attributes and forwards to a JSP. A POST request is dispatched on its "action"
 * parameter, changes data through the same manager, leaves a success or error message in the
 * session and redirects, so a browser reload never repeats the change. Both request types first
 * put the localized label map on the request. The manager beans are looked up from the server's
 * Spring context on every request and are never cached here.
 */
package de.eltevio.server.config;

import de.eltevio.planout.common.dataObject.POGUIComponent2;
import de.eltevio.planout.common.dataObject.POGroup2;
import de.eltevio.planout.common.dataObject.POGroupUserRelation2;
import de.eltevio.planout.common.dataObject.PORole2;
import de.eltevio.planout.common.dataObject.PORoleGUI2;
import de.eltevio.planout.common.dataObject.POSingleUser2;
import de.eltevio.planout.common.dataObject.POUserResourceRelation;
import de.eltevio.planout.common.language.JPOMessages;
import de.eltevio.planout.po2.dataObject.PO2Resource2;
import de.eltevio.planout.po2.server.PO2ServerApplication;
import de.eltevio.planout.poServer.POSInterface;
import de.eltevio.server.resourcemanager.IPOResourceManager;
import de.eltevio.server.usermanager.IPOUsermanager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.annotation.WebServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.context.support.ClassPathXmlApplicationContext;

@WebServlet(urlPatterns = { "/protected/users", "/protected/users/edit", "/protected/users/groups",
		"/protected/users/groups/edit", "/protected/users/roles", "/protected/users/roles/edit" })
public class PlanoutUserAdminServlet extends BaseConfigServlet {

	// Read-only row for the role edit page: one GUI component, flattened out of the component
	// tree, with its nesting depth and the enabled and visible flags that the role currently gives
	// it.
	public static final class GuiNode {
		private final long id;
		private final String label;
		/**
		 * Zero for a root component, one more for each level below it, as set by walkGui.
		 */
		private final int depth;
		/**
		 * True unless the role holds a restriction entry for this component that says otherwise.
		 */
		private final boolean enabled;
		private final boolean visible;

		public GuiNode(long id, String label, int depth, boolean enabled, boolean visible) {
			this.id = id;
			this.label = label;
			this.depth = depth;
			this.enabled = enabled;
			this.visible = visible;
		}

		public long getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		public int getDepth() {
			return depth;
		}

		public boolean isEnabled() {
			return enabled;
		}

		public boolean isVisible() {
			return visible;
		}

		/**
		 * Indentation for the JSP, 18 pixels per level: a node at depth 3 is indented 54 pixels.
		 */
		public int getPadPx() {
			return depth * 18;
		}
	}

	// Choice in the resource list on the user edit page: the resource id, and a label made of the
	// short name plus the long name when there is one.
	public static final class ResourceOption {
		private final long id;
		private final String label;

		public ResourceOption(long id, String label) {
			this.id = id;
			this.label = label;
		}

		public long getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}
	}

	// Picks the view from the servlet path; any path that matches none of the edit or list
	// suffixes, including the bare "/protected/users", shows the user list.
	@Override
	protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		String path = req.getServletPath();
		// Labels are set before the try block, so the error page forwarded below also has them.
		applyUmLabels(req);
		try {
			IPOUsermanager um = users();
			if (path.endsWith("/users/edit")) {
				showUserEdit(req, resp, um);
			} else if (path.endsWith("/groups/edit")) {
				showGroupEdit(req, resp, um);
			} else if (path.endsWith("/roles/edit")) {
				showRoleEdit(req, resp, um);
			} else if (path.endsWith("/groups")) {
				showGroups(req, resp, um);
			} else if (path.endsWith("/roles")) {
				showRoles(req, resp, um);
			} else {
				showUsers(req, resp, um);
			}
		} catch (Exception e) {
			log("UserAdmin GET failed", e);
			req.setAttribute("error", "Fehler: " + e.getMessage());
			req.setAttribute("pageTitle", msg("srv_web_um_title"));
			req.setAttribute("activeTab", "users");
			req.getRequestDispatcher("/WEB-INF/jsp/protected/users.jsp").forward(req, resp);
		}
	}

	// Every branch ends in a redirect back to a list page (post, redirect, get), and the flash
	// message in the session carries the outcome to that next GET.
	@Override
	protected void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		applyUmLabels(req);
		String action = req.getParameter("action");
		try {
			IPOUsermanager um = users();
			if ("saveUser".equals(action)) {
				saveUser(req, um);
				flashOk(req, msg("srv_web_users_saved"));
				resp.sendRedirect(req.getContextPath() + "/protected/users");
				return;
			}
			if ("deleteUser".equals(action)) {
				deleteUser(req, um);
				flashOk(req, msg("srv_web_users_deleted"));
				resp.sendRedirect(req.getContextPath() + "/protected/users");
				return;
			}
			if ("saveGroup".equals(action)) {
				saveGroup(req, um);
				flashOk(req, msg("srv_web_um_group_saved"));
				resp.sendRedirect(req.getContextPath() + "/protected/users/groups");
				return;
			}
			if ("deleteGroup".equals(action)) {
				// A missing or non-numeric id throws here and lands in the catch block, which
				// redirects to the groups list because the action contains "Group".
				long id = Long.parseLong(req.getParameter("id"));
				POGroup2 group = um.getAllGroupsMap().get(id);
				// An id that no longer matches a group is ignored and still reports success.
				if (group != null) {
					// Groups are removed through deleteUser, the same manager call that deleteUser
					// uses for single users.
					um.deleteUser(group);
				}
				flashOk(req, msg("srv_web_um_group_deleted"));
				resp.sendRedirect(req.getContextPath() + "/protected/users/groups");
				return;
			}
			if ("saveRole".equals(action)) {
				saveRole(req, um);
				flashOk(req, msg("srv_web_um_role_saved"));
				resp.sendRedirect(req.getContextPath() + "/protected/users/roles");
				return;
			}
			if ("deleteRole".equals(action)) {
				long id = Long.parseLong(req.getParameter("id"));
				// Roles are looked up by a linear scan in findRole, because the manager returns
				// roles only as a collection.
				PORole2 role = findRole(um, id);
				if (role != null) {
					um.deleteRole(-1000190L, role);
				}
				flashOk(req, msg("srv_web_um_role_deleted"));
				resp.sendRedirect(req.getContextPath() + "/protected/users/roles");
				return;
			}
			if ("copySettings".equals(action)) {
				copySettings(req, um);
				flashOk(req, msg("srv_web_um_copy_ok"));
				resp.sendRedirect(req.getContextPath() + "/protected/users");
				return;
			}
			// An unknown or missing action changes nothing and just returns to the user list.
			resp.sendRedirect(req.getContextPath() + "/protected/users");
		} catch (Exception e) {
			log("UserAdmin POST failed action=" + action, e);
			flashErr(req, "Fehler: " + e.getMessage());
			// By default a failed action goes back to the user list; the branches below send
			// failed saves back to their edit form, keeping the id so the user can retry.
			String fallback = req.getContextPath() + "/protected/users";
			if ("saveUser".equals(action)) {
				String id = req.getParameter("id");
				// An empty id or "0" means the form was for a new record, so the edit page is
				// reopened with id=new, the value showUserEdit recognizes as new. For example,
				// id=17 leads to .../users/edit?id=17 and id=0 to .../users/edit?id=new.
				fallback = req.getContextPath() + "/protected/users/edit?id="
						+ (id != null && !id.isEmpty() && !"0".equals(id) ? id : "new");
			} else if ("saveGroup".equals(action)) {
				String id = req.getParameter("id");
				fallback = req.getContextPath() + "/protected/users/groups/edit?id="
						+ (id != null && !id.isEmpty() && !"0".equals(id) ? id : "new");
			} else if ("saveRole".equals(action)) {
				String id = req.getParameter("id");
				fallback = req.getContextPath() + "/protected/users/roles/edit?id="
						+ (id != null && !id.isEmpty() && !"0".equals(id) ? id : "new");
			} else if (action != null && action.contains("Group")) {
				fallback = req.getContextPath() + "/protected/users/groups";
			} else if (action != null && action.contains("Role")) {
				fallback = req.getContextPath() + "/protected/users/roles";
			}
			resp.sendRedirect(fallback);
		}
	}

	// Copies the manager's collection before sorting, so the sort never reorders the manager's own
	// collection; a null login name sorts as an empty string, that is, first.
	private void showUsers(HttpServletRequest req, HttpServletResponse resp, IPOUsermanager um) throws Exception {
		List<POSingleUser2> list = new ArrayList<>(um.getAllSingleUsers());
		list.sort(Comparator.comparing(u -> u.getLoginName() == null ? "" : u.getLoginName(),
				String.CASE_INSENSITIVE_ORDER));
		req.setAttribute("users", list);
		req.setAttribute("pageTitle", msg("srv_web_um_title"));
		req.setAttribute("activeTab", "users");
		req.getRequestDispatcher("/WEB-INF/jsp/protected/users.jsp").forward(req, resp);
	}

	// Groups are listed from the values of the id-keyed group map and sorted by short name,
	// case-insensitively.
	private void showGroups(HttpServletRequest req, HttpServletResponse resp, IPOUsermanager um) throws Exception {
		List<POGroup2> list = new ArrayList<>(um.getAllGroupsMap().values());
		list.sort(Comparator.comparing(g -> g.getShortName() == null ? "" : g.getShortName(),
				String.CASE_INSENSITIVE_ORDER));
		req.setAttribute("groups", list);
		req.setAttribute("pageTitle", msg("srv_web_um_title"));
		req.setAttribute("activeTab", "groups");
		req.getRequestDispatcher("/WEB-INF/jsp/protected/users.jsp").forward(req, resp);
	}

	private void showRoles(HttpServletRequest req, HttpServletResponse resp, IPOUsermanager um) throws Exception {
		List<PORole2> list = new ArrayList<>(um.getAllRoles());
		list.sort(Comparator.comparing(r -> r.getShortName() == null ? "" : r.getShortName(),
				String.CASE_INSENSITIVE_ORDER));
		req.setAttribute("roles", list);
		req.setAttribute("pageTitle", msg("srv_web_um_title"));
		req.setAttribute("activeTab", "roles");
		req.getRequestDispatcher("/WEB-INF/jsp/protected/users.jsp").forward(req, resp);
	}

	// GET treats a missing or empty id, or the literal "new", as a new user, while saveUser treats
	// a missing or empty id, or "0", as new. The form therefore posts "0" for a record that has no
	// id yet.
	private void showUserEdit(HttpServletRequest req, HttpServletResponse resp, IPOUsermanager um) throws Exception {
		String idParam = req.getParameter("id");
		boolean isNew = idParam == null || idParam.isEmpty() || "new".equals(idParam);
		POSingleUser2 user;
		if (isNew) {
			// A new user is given empty group and resource sets so the membership loops below and
			// the JSP never meet a null collection.
			user = new POSingleUser2();
			user.setActiv(true);
			user.setAdmin(false);
			user.setPassword("");
			user.setGroups(new HashSet<POGroupUserRelation2>());
			user.setUserResourceRelations(new HashSet<POUserResourceRelation>());
		} else {
			user = um.findSingleUser(Long.parseLong(idParam));
			if (user == null) {
				// An unknown id throws, and doGet's catch block then shows the user list with the
				// message.
				throw new ServletException("Benutzer nicht gefunden: " + idParam);
			}
		}

		List<PORole2> roles = new ArrayList<PORole2>(um.getAllRoles());
		roles.sort(Comparator.comparing(r -> r.getShortName() == null ? "" : r.getShortName(),
				String.CASE_INSENSITIVE_ORDER));

		List<POGroup2> groups = new ArrayList<POGroup2>(um.getAllGroupsMap().values());
		groups.sort(Comparator.comparing(g -> g.getShortName() == null ? "" : g.getShortName(),
				String.CASE_INSENSITIVE_ORDER));
		// Ids of the groups the user belongs to, used by the JSP to pre-check group boxes;
		// relations without a group are skipped.
		java.util.Set<Long> memberGroupIds = new HashSet<Long>();
		if (user.getGroups() != null) {
			for (POGroupUserRelation2 rel : user.getGroups()) {
				if (rel.getUserGroup() != null) {
					memberGroupIds.add(rel.getUserGroup().getID());
				}
			}
		}

		// Ids of resources already linked to the user, for pre-checking the resource list.
		java.util.Set<Long> assignedResourceIds = new HashSet<Long>();
		if (user.getUserResourceRelations() != null) {
			for (de.eltevio.planout.common.dataObject.POUserResourceRelation rel : user.getUserResourceRelations()) {
				assignedResourceIds.add(rel.getResourceFK());
			}
		}

		// This never fails the page: loadResourceOptions returns an empty list when resources
		// cannot be loaded.
		List<ResourceOption> allResources = loadResourceOptions();
		List<POSingleUser2> copyTargets = new ArrayList<POSingleUser2>(um.getAllSingleUsers());
		// Users other than the edited one, offered as targets for copySettings; the user itself is
		// removed by comparing ids.
		copyTargets.removeIf(new java.util.function.Predicate<POSingleUser2>() {
			@Override
			public boolean test(POSingleUser2 u) {
				return u.getID() == user.getID();
			}
		});
		copyTargets.sort(Comparator.comparing(u -> u.getLoginName() == null ? "" : u.getLoginName(),
				String.CASE_INSENSITIVE_ORDER));

		req.setAttribute("user", user);
		req.setAttribute("isNew", isNew);
		req.setAttribute("roles", roles);
		req.setAttribute("allGroups", groups);
		req.setAttribute("memberGroupIds", memberGroupIds);
		req.setAttribute("allResources", allResources);
		req.setAttribute("assignedResourceIds", assignedResourceIds);
		req.setAttribute("copyTargets", copyTargets);
		req.setAttribute("pageTitle", msg("srv_web_users_edit_title"));
		req.setAttribute("activeTab", "users");
		req.getRequestDispatcher("/WEB-INF/jsp/protected/user-edit.jsp").forward(req, resp);
	}

	// Same new-or-existing logic as showUserEdit; groups are found through the id-keyed map.
	private void showGroupEdit(HttpServletRequest req, HttpServletResponse resp, IPOUsermanager um) throws Exception {
		String idParam = req.getParameter("id");
		boolean isNew = idParam == null || idParam.isEmpty() || "new".equals(idParam);
		POGroup2 group;
		if (isNew) {
			group = new POGroup2();
			group.setUsers(new HashSet<POGroupUserRelation2>());
		} else {
			group = um.getAllGroupsMap().get(Long.parseLong(idParam));
			if (group == null) {
				throw new ServletException("Gruppe nicht gefunden: " + idParam);
			}
		}

		List<POSingleUser2> allUsers = new ArrayList<POSingleUser2>(um.getAllSingleUsers());
		allUsers.sort(Comparator.comparing(u -> u.getLoginName() == null ? "" : u.getLoginName(),
				String.CASE_INSENSITIVE_ORDER));
		// Ids of member users, used by the JSP to pre-check membership boxes.
		java.util.Set<Long> memberUserIds = new HashSet<Long>();
		if (group.getUsers() != null) {
			for (POGroupUserRelation2 rel : group.getUsers()) {
				if (rel.getSingleUser() != null) {
					memberUserIds.add(rel.getSingleUser().getID());
				}
			}
		}

		req.setAttribute("group", group);
		req.setAttribute("isNew", isNew);
		req.setAttribute("allUsers", allUsers);
		req.setAttribute("memberUserIds", memberUserIds);
		req.setAttribute("pageTitle", msg("srv_web_um_group_edit"));
		req.setAttribute("activeTab", "groups");
		req.getRequestDispatcher("/WEB-INF/jsp/protected/group-edit.jsp").forward(req, resp);
	}

	// Builds the GUI tree for the role, with the role's current restrictions applied to each node.
	private void showRoleEdit(HttpServletRequest req, HttpServletResponse resp, IPOUsermanager um) throws Exception {
		String idParam = req.getParameter("id");
		boolean isNew = idParam == null || idParam.isEmpty() || "new".equals(idParam);
		PORole2 role;
		if (isNew) {
			role = new PORole2();
			// Empty restriction set, so every node of a new role shows as enabled and visible.
			role.setRoleGUIs(new HashSet<PORoleGUI2>());
		} else {
			role = findRole(um, Long.parseLong(idParam));
			if (role == null) {
				throw new ServletException("Rolle nicht gefunden: " + idParam);
			}
		}

		req.setAttribute("role", role);
		req.setAttribute("isNew", isNew);
		req.setAttribute("guiNodes", buildGuiNodes(um, role));
		req.setAttribute("pageTitle", msg("srv_web_um_role_edit"));
		req.setAttribute("activeTab", "roles");
		req.getRequestDispatcher("/WEB-INF/jsp/protected/role-edit.jsp").forward(req, resp);
	}

	// Validates the form in a fixed order: password, then login, then login uniqueness, then the
	// admin rule, and only then copies it into the user and calls um.saveUser. The user of an
	// existing id is the manager's cached object, so a refused save leaves it untouched.
	private void saveUser(HttpServletRequest req, IPOUsermanager um) throws Exception {
		String idParam = req.getParameter("id");
		boolean isNew = idParam == null || idParam.isEmpty() || "0".equals(idParam);
		POSingleUser2 user = isNew ? new POSingleUser2() : um.findSingleUser(Long.parseLong(idParam));
		if (user == null) {
			throw new ServletException("Benutzer nicht gefunden");
		}

		String login = trim(req.getParameter("loginName"));
		String shortName = trim(req.getParameter("shortName"));
		// Checkbox values: anything other than "true" (case ignored), including an absent
		// parameter, counts as false.
		boolean admin = "true".equalsIgnoreCase(req.getParameter("admin"));
		boolean active = "true".equalsIgnoreCase(req.getParameter("active"));

		// An empty password keeps the stored one for an existing user, but a new user must get
		// one.
		String pwd = req.getParameter("password");
		if ((pwd == null || pwd.isEmpty()) && isNew) {
			throw new ServletException(msg("srv_web_users_pwd_required"));
		}
		if (login.isEmpty()) {
			throw new ServletException(msg("srv_web_um_login_required"));
		}
		// The user's own id is passed along with the name to the manager's duplicate check.
		if (um.checkExistingLoginName(user.getID(), login)) {
			throw new ServletException(msg("srv_web_um_login_exists"));
		}
		// Judges the state that is about to be saved. For example, if the only active admin
		// unticks "admin", no other admin is found and the save is rejected.
		ensureStillHasAdmin(um, user.getID(), admin && active);
		// An empty roleId or "0" clears the role. A non-matching id also ends up as null, because
		// findRole returns null.
		String roleId = trim(req.getParameter("roleId"));
		PORole2 role = !roleId.isEmpty() && !"0".equals(roleId) ? findRole(um, Long.parseLong(roleId)) : null;

		user.setLoginName(login);
		// An empty short name defaults to the login name.
		user.setShortName(shortName.isEmpty() ? login : shortName);
		user.setLongName(trim(req.getParameter("longName")));
		user.setIDNumber(trim(req.getParameter("idNumber")));
		user.setEmailTo(trim(req.getParameter("emailTo")));
		user.setEmailCc(trim(req.getParameter("emailCc")));
		user.setUserComment(trim(req.getParameter("userComment")));
		user.setAdmin(admin);
		user.setActiv(active);
		if (pwd != null && !pwd.isEmpty()) {
			user.setPassword(pwd);
		}
		user.setRole(role);
		applyUserGroups(user, req.getParameterValues("groupIds"), um);
		applyUserResources(user, req.getParameterValues("resourceIds"));
		um.saveUser(-1000190L, user);
	}

	// A missing user is a silent no-op; otherwise the admin check runs with removing=true, so the
	// last active admin cannot be deleted.
	private void deleteUser(HttpServletRequest req, IPOUsermanager um) throws Exception {
		long id = Long.parseLong(req.getParameter("id"));
		POSingleUser2 user = um.findSingleUser(id);
		if (user == null) {
			return;
		}
		ensureStillHasAdmin(um, user.getID(), false);
		um.deleteUser(user);
	}

	// New groups are stored through um.saveUser like single users; on creation they get a
	// generated login name of "G" plus the current time in milliseconds.
	private void saveGroup(HttpServletRequest req, IPOUsermanager um) throws Exception {
		String idParam = req.getParameter("id");
		boolean isNew = idParam == null || idParam.isEmpty() || "0".equals(idParam);
		POGroup2 group = isNew ? new POGroup2() : um.getAllGroupsMap().get(Long.parseLong(idParam));
		if (group == null) {
			throw new ServletException("Gruppe nicht gefunden");
		}
		group.setShortName(trim(req.getParameter("shortName")));
		group.setLongName(trim(req.getParameter("longName")));
		group.setIDNumber(trim(req.getParameter("idNumber")));
		group.setUserComment(trim(req.getParameter("userComment")));
		// trim() never returns null, so isEmpty is enough to require a short name.
		if (group.getShortName().isEmpty()) {
			throw new ServletException(msg("srv_web_um_short_required"));
		}
		if (isNew) {
			group.setLoginName("G" + System.currentTimeMillis());
		}
		// Membership comes only from the posted userIds, so unchecked members are dropped.
		applyGroupMembers(group, req.getParameterValues("userIds"), um);
		um.saveUser(-1000190L, group);
	}

	// The GUI restrictions are rebuilt entirely from the form on every save and replace the role's
	// previous set.
	private void saveRole(HttpServletRequest req, IPOUsermanager um) throws Exception {
		String idParam = req.getParameter("id");
		boolean isNew = idParam == null || idParam.isEmpty() || "0".equals(idParam);
		PORole2 role = isNew ? new PORole2() : findRole(um, Long.parseLong(idParam));
		if (role == null) {
			throw new ServletException("Rolle nicht gefunden");
		}
		role.setShortName(trim(req.getParameter("shortName")));
		role.setLongName(trim(req.getParameter("longName")));
		role.setUserComment(trim(req.getParameter("userComment")));
		if (role.getShortName() == null || role.getShortName().isEmpty()) {
			throw new ServletException(msg("srv_web_um_short_required"));
		}
		// The role's own id is copied into each new restriction entry as its role key.
		role.setRoleGUIs(buildRoleGuisFromRequest(req, role.getID()));
		um.saveRole(-1000190L, role);
	}

	/** Copies the settings of the source user to all selected target users. */
	private void copySettings(HttpServletRequest req, IPOUsermanager um) throws Exception {
		// The source user is the one whose edit form was posted, taken from its "id" parameter.
		long fromId = Long.parseLong(req.getParameter("id"));
		String[] targets = req.getParameterValues("copyToIds");
		// Having no targets at all is an error, while empty entries inside the list are skipped
		// below.
		if (targets == null || targets.length == 0) {
			throw new ServletException(msg("srv_web_um_copy_targets"));
		}
		List<Long> toIds = new ArrayList<Long>();
		for (String t : targets) {
			if (t == null || t.isEmpty()) {
				continue;
			}
			toIds.add(Long.parseLong(t));
		}
		um.copyUserSettings(fromId, toIds);
	}

	// Replaces the user's group relations with the posted selection. A relation that already
	// exists for a chosen group is reused, a new relation is created for a newly chosen group, and
	// groups no longer chosen are dropped. Ids that match no group are skipped quietly.
	private void applyUserGroups(POSingleUser2 user, String[] groupIds, IPOUsermanager um) {
		Map<Long, POGroupUserRelation2> existing = new HashMap<Long, POGroupUserRelation2>();
		if (user.getGroups() != null) {
			for (POGroupUserRelation2 rel : user.getGroups()) {
				if (rel.getUserGroup() != null) {
					// Keyed by group id so each posted id can find its existing relation in one
					// lookup.
					existing.put(rel.getUserGroup().getID(), rel);
				}
			}
		}
		java.util.Set<POGroupUserRelation2> next = new HashSet<POGroupUserRelation2>();
		if (groupIds != null) {
			Map<Long, POGroup2> groups = um.getAllGroupsMap();
			for (String raw : groupIds) {
				if (raw == null || raw.isEmpty()) {
					continue;
				}
				long gid = Long.parseLong(raw);
				// The same existing relation object is reused, so its identity is kept across
				// saves.
				POGroupUserRelation2 rel = existing.get(gid);
				if (rel == null) {
					POGroup2 g = groups.get(gid);
					if (g == null) {
						continue;
					}
					rel = new POGroupUserRelation2();
					rel.setSingleUser(user);
					rel.setUserGroup(g);
				}
				next.add(rel);
			}
		}
		user.setGroups(next);
	}

	// Same replace-with-selection logic for resource links, keyed by the resource foreign key.
	// Unlike groups, posted ids are not checked against the resource manager.
	private void applyUserResources(POSingleUser2 user, String[] resourceIds) {
		Map<Long, de.eltevio.planout.common.dataObject.POUserResourceRelation> existing = new HashMap<Long, de.eltevio.planout.common.dataObject.POUserResourceRelation>();
		if (user.getUserResourceRelations() != null) {
			for (de.eltevio.planout.common.dataObject.POUserResourceRelation rel : user.getUserResourceRelations()) {
				existing.put(rel.getResourceFK(), rel);
			}
		}
		java.util.Set<de.eltevio.planout.common.dataObject.POUserResourceRelation> next = new HashSet<de.eltevio.planout.common.dataObject.POUserResourceRelation>();
		if (resourceIds != null) {
			for (String raw : resourceIds) {
				if (raw == null || raw.isEmpty()) {
					continue;
				}
				long rid = Long.parseLong(raw);
				de.eltevio.planout.common.dataObject.POUserResourceRelation rel = existing.get(rid);
				if (rel == null) {
					rel = new de.eltevio.planout.common.dataObject.POUserResourceRelation();
					rel.setResourceFK(rid);
					// New links take the user's current id as their user key.
					rel.setUserFK(user.getID());
				}
				next.add(rel);
			}
		}
		user.setUserResourceRelations(next);
	}

	// Mirror of applyUserGroups from the group's side: existing relations are reused by user id,
	// users that cannot be found are skipped, and unselected members are dropped.
	private void applyGroupMembers(POGroup2 group, String[] userIds, IPOUsermanager um) {
		Map<Long, POGroupUserRelation2> existing = new HashMap<Long, POGroupUserRelation2>();
		if (group.getUsers() != null) {
			for (POGroupUserRelation2 rel : group.getUsers()) {
				if (rel.getSingleUser() != null) {
					existing.put(rel.getSingleUser().getID(), rel);
				}
			}
		}
		java.util.Set<POGroupUserRelation2> next = new HashSet<POGroupUserRelation2>();
		if (userIds != null) {
			for (String raw : userIds) {
				if (raw == null || raw.isEmpty()) {
					continue;
				}
				long uid = Long.parseLong(raw);
				POGroupUserRelation2 rel = existing.get(uid);
				if (rel == null) {
					POSingleUser2 u = um.findSingleUser(uid);
					if (u == null) {
						continue;
					}
					rel = new POGroupUserRelation2();
					rel.setSingleUser(u);
					rel.setUserGroup(group);
				}
				next.add(rel);
			}
		}
		group.setUsers(next);
	}

	// Stores only exceptions: an entry is created for a component when it is disabled, hidden, or
	// both, and components left fully enabled and visible get no entry. For example, if guiId=42
	// is posted with guiEnabled_42=true and no guiVisible_42, the role gets an entry for 42 with
	// enabled=true and visible=false.
	private java.util.Set<PORoleGUI2> buildRoleGuisFromRequest(HttpServletRequest req, long roleId) {
		java.util.Set<PORoleGUI2> set = new HashSet<PORoleGUI2>();
		String[] guiIds = req.getParameterValues("guiId");
		// With no guiId parameters the role ends up with no restrictions, so everything becomes
		// enabled and visible.
		if (guiIds == null) {
			return set;
		}
		for (String raw : guiIds) {
			if (raw == null || raw.isEmpty()) {
				continue;
			}
			long gid = Long.parseLong(raw);
			// An unchecked box sends no parameter, which reads as false here.
			boolean enabled = "true".equalsIgnoreCase(req.getParameter("guiEnabled_" + gid));
			boolean visible = "true".equalsIgnoreCase(req.getParameter("guiVisible_" + gid));
			if (!enabled || !visible) {
				PORoleGUI2 rg = new PORoleGUI2();
				rg.setGUIFK(gid);
				rg.setRoleFK(roleId);
				rg.setEnabled(enabled);
				rg.setVisible(visible);
				set.add(rg);
			}
		}
		return set;
	}

	// Collects the role's restrictions by GUI id, then walks the component tree from each root. A
	// root is any component whose identifier contains no dot; the resulting list is in depth-first
	// order, each parent followed by its subtree.
	private List<GuiNode> buildGuiNodes(IPOUsermanager um, PORole2 role) throws Exception {
		Map<Long, PORoleGUI2> restrictions = new HashMap<Long, PORoleGUI2>();
		if (role.getRoleGUIs() != null) {
			for (PORoleGUI2 rg : role.getRoleGUIs()) {
				restrictions.put(rg.getGUIFK(), rg);
			}
		}
		List<GuiNode> nodes = new ArrayList<GuiNode>();
		List<POGUIComponent2> all = um.getAllGUIComponents();
		for (POGUIComponent2 c : all) {
			String ident = c.getIdentifier();
			// Components with a null identifier are never taken as roots; they appear only if they
			// are reached as someone's children.
			if (ident != null && ident.indexOf('.') < 0) {
				walkGui(c, 0, restrictions, nodes);
			}
		}
		return nodes;
	}

	// Recursive pre-order walk: adds the node first, then its children one level deeper. A
	// component with no restriction entry defaults to enabled and visible, matching what
	// buildRoleGuisFromRequest leaves out.
	private void walkGui(POGUIComponent2 c, int depth, Map<Long, PORoleGUI2> restrictions, List<GuiNode> out) {
		boolean enabled = true;
		boolean visible = true;
		PORoleGUI2 rg = restrictions.get(Long.valueOf(c.getID()));
		if (rg != null) {
			enabled = rg.getEnabled();
			visible = rg.getVisible();
		}
		out.add(new GuiNode(c.getID(), guiLabel(c), depth, enabled, visible));
		if (c.getChildren() != null) {
			for (POGUIComponent2 child : c.getChildren()) {
				walkGui(child, depth + 1, restrictions, out);
			}
		}
	}

	// Label taken from the last dot-separated segment of the identifier, translated when possible.
	// For example, "a.b.c" looks up "c". A result starting with "!" is treated as untranslated,
	// and then the raw segment is shown; an empty identifier falls back to the numeric id.
	private static String guiLabel(POGUIComponent2 c) {
		String ident = c.getIdentifier();
		if (ident == null || ident.isEmpty()) {
			return String.valueOf(c.getID());
		}
		int dot = ident.lastIndexOf('.');
		String seg = dot < 0 ? ident : ident.substring(dot + 1);
		String translated = JPOMessages.getString(seg);
		if (translated != null && !translated.startsWith("!")) {
			return translated;
		}
		return seg;
	}

	// Resource choices sorted by short name, case-insensitively; a null short name sorts first.
	// Any failure is logged and yields the list built so far, which may be empty, so the user edit
	// page still renders.
	private List<ResourceOption> loadResourceOptions() {
		List<ResourceOption> list = new ArrayList<ResourceOption>();
		try {
			Set<PO2Resource2> all = resources().getAllResources();
			List<PO2Resource2> sorted = new ArrayList<PO2Resource2>(all);
			sorted.sort(Comparator.comparing((PO2Resource2 r) -> r.getShortName() == null ? "" : r.getShortName(),
					String.CASE_INSENSITIVE_ORDER));
			for (PO2Resource2 r : sorted) {
				String label = r.getShortName();
				if (r.getLongName() != null && !r.getLongName().isEmpty()) {
					label = label + " — " + r.getLongName();
				}
				list.add(new ResourceOption(r.getID(), label));
			}
		} catch (Exception e) {
			log("Could not load resources for user admin", e);
		}
		return list;
	}

	// Enforces that at least one user stays both admin and active. If any other user is an active
	// admin, the change is allowed. Otherwise the changing user (by id; its cached flags are not
	// read) must stay admin and active after the change, which a delete never does.
	private void ensureStillHasAdmin(IPOUsermanager um, long changingId, boolean staysActiveAdmin) throws ServletException {
		for (POSingleUser2 u : um.getAllSingleUsers()) {
			if (u.getID() != changingId && u.getAdmin() && u.getActiv()) {
				return;
			}
		}
		if (!staysActiveAdmin) {
			throw new ServletException(msg("srv_web_um_least_one_admin"));
		}
	}

	// Linear scan over all roles that returns the first role with that id, or null when none
	// matches.
	private static PORole2 findRole(IPOUsermanager um, long id) throws Exception {
		for (PORole2 r : um.getAllRoles()) {
			if (r.getID() == id) {
				return r;
			}
		}
		return null;
	}

	// Resolves every UI label once per request into the "lbl" attribute that the JSPs read by
	// short key; insertion order is kept by the LinkedHashMap.
	private static void applyUmLabels(HttpServletRequest req) {
		Map<String, String> lbl = new LinkedHashMap<String, String>();
		put(lbl, "intro", "srv_web_um_intro");
		put(lbl, "tabUsers", "srv_web_um_tab_users");
		put(lbl, "tabGroups", "srv_web_um_tab_groups");
		put(lbl, "tabRoles", "srv_web_um_tab_roles");
		put(lbl, "newUser", "srv_web_um_new_user");
		put(lbl, "newGroup", "srv_web_um_new_group");
		put(lbl, "newRole", "srv_web_um_new_role");
		put(lbl, "colId", "srv_web_um_col_id");
		put(lbl, "colShort", "srv_web_um_col_short");
		put(lbl, "colLong", "srv_web_um_col_long");
		put(lbl, "colLogin", "srv_web_um_col_login");
		put(lbl, "colActive", "srv_web_um_col_active");
		put(lbl, "colAdmin", "srv_web_um_col_admin");
		put(lbl, "colRole", "srv_web_um_col_role");
		put(lbl, "colMembers", "srv_web_um_col_members");
		put(lbl, "edit", "srv_web_um_edit");
		put(lbl, "delete", "srv_web_um_delete");
		put(lbl, "confirmUser", "srv_web_um_confirm_user");
		put(lbl, "confirmGroup", "srv_web_um_confirm_group");
		put(lbl, "confirmRole", "srv_web_um_confirm_role");
		put(lbl, "back", "srv_web_um_back");
		put(lbl, "save", "srv_web_um_save");
		put(lbl, "cancel", "srv_web_um_cancel");
		put(lbl, "sectionMaster", "srv_web_um_section_master");
		put(lbl, "sectionGroups", "srv_web_um_section_groups");
		put(lbl, "sectionResources", "srv_web_um_section_resources");
		put(lbl, "sectionCopy", "srv_web_um_section_copy");
		put(lbl, "sectionMembers", "srv_web_um_section_members");
		put(lbl, "sectionGui", "srv_web_um_section_gui");
		put(lbl, "shortName", "srv_web_um_lbl_short");
		put(lbl, "longName", "srv_web_um_lbl_long");
		put(lbl, "idNumber", "srv_web_um_lbl_id");
		put(lbl, "login", "srv_web_um_lbl_login");
		put(lbl, "password", "srv_web_um_lbl_password");
		put(lbl, "pwdNew", "srv_web_um_pwd_new");
		put(lbl, "pwdKeep", "srv_web_um_pwd_keep");
		put(lbl, "role", "srv_web_um_lbl_role");
		put(lbl, "roleNone", "srv_web_um_role_none");
		put(lbl, "admin", "srv_web_um_lbl_admin");
		put(lbl, "active", "srv_web_um_lbl_active");
		put(lbl, "email", "srv_web_um_lbl_email");
		put(lbl, "locum", "srv_web_um_lbl_locum");
		put(lbl, "comment", "srv_web_um_lbl_comment");
		put(lbl, "groupsHint", "srv_web_um_groups_hint");
		put(lbl, "noGroups", "srv_web_um_no_groups");
		put(lbl, "resourcesHint", "srv_web_um_resources_hint");
		put(lbl, "noResources", "srv_web_um_no_resources");
		put(lbl, "copyHint", "srv_web_um_copy_hint");
		put(lbl, "copyNow", "srv_web_um_copy_now");
		put(lbl, "guiHint", "srv_web_um_gui_hint");
		put(lbl, "guiElement", "srv_web_um_gui_element");
		put(lbl, "guiEnabled", "srv_web_um_gui_enabled");
		put(lbl, "guiVisible", "srv_web_um_gui_visible");
		put(lbl, "yes", "srv_web_um_yes");
		put(lbl, "no", "srv_web_um_no");
		req.setAttribute("lbl", lbl);
	}

	private static void put(Map<String, String> map, String shortKey, String propKey) {
		map.put(shortKey, msg(propKey));
	}

	// Turns null into an empty string so callers can test isEmpty without a null check.
	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}

	private static String msg(String key) {
		return JPOMessages.getString(key);
	}

	// Stored in the session rather than on the request, because the message must survive the
	// redirect that follows.
	private static void flashOk(HttpServletRequest req, String message) {
		req.getSession().setAttribute("uploadMessage", message);
	}

	private static void flashErr(HttpServletRequest req, String message) {
		req.getSession().setAttribute("uploadError", message);
	}

	private IPOUsermanager users() {
		return spring(IPOUsermanager.class);
	}

	private IPOResourceManager resources() {
		return spring(IPOResourceManager.class);
	}

	// Fetches the bean from the running server application's Spring context on every call. The
	// cast assumes that POSInterface's instance is a PO2ServerApplication and throws
	// ClassCastException if it is not.
	private static <T> T spring(Class<T> type) {
		ClassPathXmlApplicationContext ctx = ((PO2ServerApplication) POSInterface.getInstance()).getApplicationContext();
		return ctx.getBean(type);
	}
}
