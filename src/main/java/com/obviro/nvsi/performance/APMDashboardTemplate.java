package com.obviro.nvsi.performance;

import com.obviro.broadscope.pmi.dashboard.APMDashboardView;
import com.obviro.nvsi.inventory.model.ClassIdentifierDTO;

import java.util.List;

/**
 * A dashboard template: the metrics (attribute ids) a dashboard shows for targets of a kind.
 * Template type 0 is for equipment of the listed models (class identifiers), 1 for interfaces,
 * 2 for ports. Its oid and attribute ids are those of the view.
 */
public class APMDashboardTemplate extends APMDashboardView
{
    private static final long serialVersionUID = 1L;

    private String templateName;
    /**
     * 0 is equipment of the models in classIdentifiers, 1 is interfaces and 2 is ports. Nothing
     * here checks the value.
     */
    private int templateType;
    /**
     * The models a type 0 template applies to, as class identifier strings. classIdDTOs holds them
     * as DTOs, and each list is set on its own.
     */
    private List<String> classIdentifiers;
    private List<ClassIdentifierDTO> classIdDTOs;
    /**
     * Whether the template has yet to be stored. It is not derived from any other field.
     */
    private boolean newTemplate;

    public String getTemplateName()
    {
        return templateName;
    }

    public void setTemplateName(String templateName)
    {
        this.templateName = templateName;
    }

    public int getTemplateType()
    {
        return templateType;
    }

    public void setTemplateType(int templateType)
    {
        this.templateType = templateType;
    }

    public List<String> getClassIdentifiers()
    {
        return classIdentifiers;
    }

    public void setClassIdentifiers(List<String> classIdentifiers)
    {
        this.classIdentifiers = classIdentifiers;
    }

    public List<ClassIdentifierDTO> getClassIdDTOs()
    {
        return classIdDTOs;
    }

    public void setClassIdDTOs(List<ClassIdentifierDTO> classIdDTOs)
    {
        this.classIdDTOs = classIdDTOs;
    }

    public boolean isNewTemplate()
    {
        return newTemplate;
    }

    public void setNewTemplate(boolean newTemplate)
    {
        this.newTemplate = newTemplate;
    }
}
