/*
 * Declares an empty public class that has no fields, methods or behavior.
 */
package com.obviro.netview.ui.component.rc.jobviewer;

public class IJobActions
{
}
