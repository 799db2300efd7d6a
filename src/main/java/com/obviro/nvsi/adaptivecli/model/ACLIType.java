package com.obviro.nvsi.adaptivecli.model;

/**
 * The kinds of adaptive CLI action.
 */
public enum ACLIType
{
    /**
     * Names only. Renaming a constant changes what name() gives and valueOf() accepts.
     */
    SHOW, CONFIGURE, GENERATE_CONFIG, EXTERNAL_COMMAND, SCRIPT_ONLY, PERL_COMMAND, REST
}
