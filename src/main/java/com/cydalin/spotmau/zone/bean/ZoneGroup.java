/*
 * In-memory tree node for a zone, holding its id, name, icon and bound devices, scenes and users,
 * plus links to a parent and children. addChild and removeChild update both the child list and the
 * child's parent link. Child access is synchronized, and childs returns a copy. Equality uses the
 * group id alone. Both the duplicate check in addChild and the ancestor walk in isParentGroup
 * depend on that.
 */
package com.cydalin.spotmau.zone.bean;

import com.cydalin.common.ControllableItem;

import java.util.ArrayList;
import java.util.List;

public class ZoneGroup implements ControllableItem {
    public final int groupId;
    public String groupName;
    private ZoneGroup parent;
    /**
     * Guarded by this instance's lock. Readers get clones, so they may iterate while the tree
     * changes.
     */
    private final ArrayList<ZoneGroup> childs = new ArrayList<>();
    private boolean isFixed;

    public String icon = "0";
    public List<String> bind_devices = new ArrayList<>();
    public List<Integer> bind_scenes = new ArrayList<>();
    public List<ControllableItem> bind_users = new ArrayList<>();

    public ZoneGroup(int groupId) {
        this(groupId, null);
    }

    public ZoneGroup(int groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    private synchronized void clear() {
        childs.clear();
    }

    /**
     * Lists every descendant of root in depth-first pre-order, excluding root itself. For example,
     * root with children A and B, where A has child A1, yields A, A1, B. Each level is read from a
     * snapshot, so no lock is held during recursion.
     */
    public static List<ZoneGroup> getAllGroups(ZoneGroup root) {
        if (root == null) return new ArrayList<>();

        ArrayList<ZoneGroup> allGroups = new ArrayList<>();
        List<ZoneGroup> childs = root.childs();
        for (ZoneGroup childGroup : childs) {
            allGroups.add(childGroup);
            allGroups.addAll(getAllGroups(childGroup));
        }

        return allGroups;
    }

    /**
     * Walks parent links upward from child, so the result is true only for a strict ancestor. A
     * group is not its own parent, and reaching a node with no parent returns false.
     */
    public static boolean isParentGroup(ZoneGroup child, ZoneGroup father) {
        if (child == null || father == null) return false;

        ZoneGroup parent = child;
        do {
            parent = parent.getParent();
            if (parent == null)
                return false;
        } while (!father.equals(parent));
        return true;
    }

    /**
     * A null group, or one whose id is already among the children, is ignored. Otherwise the
     * child's parent is set to this node, without removing it from any earlier parent's list.
     */
    public synchronized void addChild(ZoneGroup group) {
        if (group == null) return;
        if (childs.contains(group)) return;

        childs.add(group);
        group.setParent(this);
    }

    public synchronized int childCount() {
        return childs.size();
    }

    public synchronized List<ZoneGroup> childs() {
        return (List<ZoneGroup>) childs.clone();
    }

    public synchronized void clearChilds() {
        childs.clear();
    }

    /**
     * Requires an exact class match, so subclasses never equal a ZoneGroup. Name, parent and
     * bindings are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || ZoneGroup.class != obj.getClass()) return false;
        ZoneGroup group1 = (ZoneGroup) obj;
        return this.groupId == group1.groupId;
    }

    public ZoneGroup getParent() {
        return parent;
    }

    @Override
    public int hashCode() {
        return groupId;
    }

    public boolean isFixed() {
        return isFixed;
    }

    /**
     * Removes by id equality and clears the child's parent even when it was not in this list.
     * Returns the same argument it was given.
     */
    public synchronized ZoneGroup removeChild(ZoneGroup childGroup) {
        if (childGroup == null) return null;

        childs.remove(childGroup);
        childGroup.setParent(null);
        return childGroup;
    }

    public void setFixed(boolean fixed) {
        isFixed = fixed;
    }

    public void setParent(ZoneGroup parent) {
        this.parent = parent;
    }

    /**
     * Prints the parent by id only, but the child list includes each child's own full toString,
     * down the whole subtree.
     */
    @Override
    public String toString() {
        return "Group{" +
                "groupId=" + groupId +
                ", groupName='" + groupName + '\'' +
                ", parent=" + (parent == null ? null : parent.groupId) +
                ", childs=" + childs() +
                '}';
    }
}
