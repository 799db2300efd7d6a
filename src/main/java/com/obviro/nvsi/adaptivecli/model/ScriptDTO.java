package com.obviro.nvsi.adaptivecli.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One script of an adaptive CLI action: its text and language, the filter of the targets it runs
 * on, how attributes are marked in it and used by it, and how its output is checked (prompts to
 * answer, error patterns, attribute values to extract). A script removed in the editor is kept,
 * marked as removed, so the save can delete it.
 */
public class ScriptDTO implements Serializable
{
    /**
     * Serialized copies written with another value cannot be read back, so keep it unless the form
     * is meant to change.
     */
    private static final long serialVersionUID = 1L;

    private String oid;
    private String name;
    /**
     * No default; null until set, unlike the attribute markings below.
     */
    private ScriptType type;
    private String scriptText;
    private String filterOid;
    /**
     * 0 until set.
     */
    private int ordinal;
    private String prerequisiteValidationRegex;
    private boolean continueOnError;
    private boolean mustMatch;
    /**
     * Defaults: required attributes are marked in angle brackets, optional ones in square
     * brackets.
     */
    private AttrDelType reqAttrDel = AttrDelType.ANGLE_BRACKETS;
    private AttrDelType optAttrDel = AttrDelType.SQUARE_BRACKETS;
    /**
     * Starts empty. The getter also replaces a null stored by setAttrStates.
     */
    private Map<String, AttrState> attrStates = new HashMap<String, AttrState>();
    /**
     * These three lists start empty, but unlike attrStates their getters return null after a set
     * with null.
     */
    private List<ACLIContinuePattern> continuations = new ArrayList<ACLIContinuePattern>();
    private List<ACLIErrorPattern> errors = new ArrayList<ACLIErrorPattern>();
    private List<ACLIAttrExtraction> extractions = new ArrayList<ACLIAttrExtraction>();
    /**
     * Only markAsDeleted sets it and nothing here clears it, so a removed script stays removed.
     */
    private boolean removed;

    public String getOid()
    {
        return oid;
    }

    public void setOid(String oid)
    {
        this.oid = oid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ScriptType getType()
    {
        return type;
    }

    public void setType(ScriptType type)
    {
        this.type = type;
    }

    public String getScriptText()
    {
        return scriptText;
    }

    public void setScriptText(String scriptText)
    {
        this.scriptText = scriptText;
    }

    public String getFilterOid()
    {
        return filterOid;
    }

    public void setFilterOid(String filterOid)
    {
        this.filterOid = filterOid;
    }

    public int getOrdinal()
    {
        return ordinal;
    }

    public void setOrdinal(int ordinal)
    {
        this.ordinal = ordinal;
    }

    public String getPrerequisiteValidationRegex()
    {
        return prerequisiteValidationRegex;
    }

    public void setPrerequisiteValidationRegex(String prerequisiteValidationRegex)
    {
        this.prerequisiteValidationRegex = prerequisiteValidationRegex;
    }

    public boolean isContinueOnError()
    {
        return continueOnError;
    }

    public void setContinueOnError(boolean continueOnError)
    {
        this.continueOnError = continueOnError;
    }

    public boolean isMustMatch()
    {
        return mustMatch;
    }

    public void setMustMatch(boolean mustMatch)
    {
        this.mustMatch = mustMatch;
    }

    public AttrDelType getReqAttrDel()
    {
        return reqAttrDel;
    }

    public void setReqAttrDel(AttrDelType reqAttrDel)
    {
        this.reqAttrDel = reqAttrDel;
    }

    public AttrDelType getOptAttrDel()
    {
        return optAttrDel;
    }

    public void setOptAttrDel(AttrDelType optAttrDel)
    {
        this.optAttrDel = optAttrDel;
    }

    /**
     * How the script uses each attribute, by attribute name.
     */
    public Map<String, AttrState> getAttrStates()
    {
        // Callers always get a map they can add to, even after a set with null or a
        // deserialization without the field.
        if (attrStates == null)
            attrStates = new HashMap<String, AttrState>();
        return attrStates;
    }

    public void setAttrStates(Map<String, AttrState> attrStates)
    {
        this.attrStates = attrStates;
    }

    public List<ACLIContinuePattern> getContinuations()
    {
        return continuations;
    }

    public void setContinuations(List<ACLIContinuePattern> continuations)
    {
        this.continuations = continuations;
    }

    public List<ACLIErrorPattern> getErrors()
    {
        return errors;
    }

    public void setErrors(List<ACLIErrorPattern> errors)
    {
        this.errors = errors;
    }

    public List<ACLIAttrExtraction> getExtractions()
    {
        return extractions;
    }

    public void setExtractions(List<ACLIAttrExtraction> extractions)
    {
        this.extractions = extractions;
    }

    /**
     * The script stays in its action's list, marked, so the save can delete it instead of losing
     * track of it.
     */
    public void markAsDeleted()
    {
        this.removed = true;
    }

    public boolean isRemoved()
    {
        return removed;
    }
}
