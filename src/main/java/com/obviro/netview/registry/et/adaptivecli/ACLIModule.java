/*
 * Binds view and permission-checker implementations with the binder: four IScriptTypeView classes,
 * each keyed by a ScriptType constant, and one IDetailsTabPermChecker keyed by
 * "acliScriptPermKey". The adaptive CLI Loader loads an instance of it through
 * Factory.loadModules.
 */
package com.obviro.netview.registry.et.adaptivecli;

import com.obviro.common.binder.AbstractModule;
import com.obviro.netview.app.adaptivecli.ACLIScriptsDetailsPermChecker;
import com.obviro.netview.app.adaptivecli.editor.script.EmbeddedCLIScriptView;
import com.obviro.netview.app.adaptivecli.editor.script.GroovyCLIScriptView;
import com.obviro.netview.app.adaptivecli.editor.script.IScriptTypeView;
import com.obviro.netview.app.adaptivecli.editor.script.JSONScriptView;
import com.obviro.netview.app.adaptivecli.editor.script.PerlCLIScriptView;
import com.obviro.netview.ui.component.details.IDetailsTabPermChecker;
import com.obviro.nvsi.adaptivecli.model.ScriptType;

public class ACLIModule extends AbstractModule
{

    @Override
    protected void configure()
    {
        // All four views share one interface and differ only in the ScriptType key, so a new
        // ScriptType needs its own bind line here.
        bind(IScriptTypeView.class).as(ScriptType.EMBEDDED_CLI).to(EmbeddedCLIScriptView.class);
        bind(IScriptTypeView.class).as(ScriptType.PERL).to(PerlCLIScriptView.class);
        bind(IScriptTypeView.class).as(ScriptType.GROOVY).to(GroovyCLIScriptView.class);
        bind(IScriptTypeView.class).as(ScriptType.JSON).to(JSONScriptView.class);

        bind(IDetailsTabPermChecker.class).as("acliScriptPermKey").to(
                ACLIScriptsDetailsPermChecker.class);
    }

}
