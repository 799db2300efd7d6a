/*
 * Lists five kinds of tree node: root, member, and containment, association and organization
 * groups.
 */
package com.obviro.netview.ui.component.rc.beanobject;

public enum BeanNodeType {

    ROOT, MEMBER, CONTAINMENT_GROUP, ASSOCIATION_GROUP, ORGANIZATION_GROUP
}
