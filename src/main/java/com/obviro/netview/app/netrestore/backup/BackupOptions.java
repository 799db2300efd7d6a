package com.obviro.netview.app.netrestore.backup;

import com.obviro.ddi.view.form.FormPresentation;
import com.obviro.ddi.view.form.TabbedFormPresentation;
import com.obviro.ddi.view.form.model.AbstractFormElement;
import com.obviro.ddi.view.form.model.TabItem;
import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.web.component.ifw.html.HtmlPanelGroup;
import com.obviro.web.component.layout.forms.ColumnStyle;
import com.obviro.web.component.util.EL;

import java.util.Iterator;

import javax.faces.component.UIComponent;

import org.apache.commons.collections.CollectionUtils;

/**
 * <p>
 * This is a component that acts as a wrapper/container for backup task
 * options, rendered from a tabbed form presentation.
 * </p>
 */
public class BackupOptions implements ICustomComponent< UIComponent >
{

  /**
   * Tabbed form of task options. The constructor replaces a null with an empty presentation, but
   * setFormPresentation can still set null.
   */
  private TabbedFormPresentation  targetOptions;
  private String                  accessor;
  private HtmlPanelGroup          rootPanel;


  /**
   * Constructs an instance
   * 
   * @param accessor the unique identity of the view.
   * @param targetOptions the presentation to render, typically in the form of a
   *          singular or tabbed form definition.
   */
  public BackupOptions( String accessor, TabbedFormPresentation targetOptions )
  {
    this.accessor = accessor;
    this.targetOptions = targetOptions != null ? targetOptions : new TabbedFormPresentation();
    // Runs on the supplied presentation, so its placeholder tabs are removed and its form titles
    // cleared in place.
    clearTitles();
  }


  @Override
  public UIComponent getComponent()
  {
    // The root panel is built once and retained; each render rebuilds only its children from the
    // current presentation.
    if ( rootPanel == null )
    {
      rootPanel = ( HtmlPanelGroup ) Component.panel()
                                              .add( Component.panel() )
                                              .retain()
                                              .build();
    }
    updatePresentationPanel();
    return rootPanel;
  }


  public TabbedFormPresentation getFormPresentation()
  {
    return targetOptions;
  }


  public void setFormPresentation( TabbedFormPresentation targetOptions )
  {
    this.targetOptions = targetOptions;
    clearTitles();
    updatePresentationPanel();
  }


  /**
   * Strips placeholder tabs whose first element contains "No Options" and clears the title of
   * every remaining form. The tab list is changed in place through its iterator.
   */
  @SuppressWarnings( "unchecked" )
  private void clearTitles()
  {
    if ( targetOptions != null && CollectionUtils.isNotEmpty( targetOptions.getTabItems() ) )
    {
      for ( Iterator< TabItem< ? >> it = targetOptions.getTabItems()
                                                      .iterator(); it.hasNext(); )
      {
        TabItem< ? > tabItem = ( TabItem< ? > ) it.next();
        FormPresentation form = ( FormPresentation ) tabItem.getForm();

        // This condition removes any empty tabs. Plugins aren't required to
        // provide options for the task wizard. They can provide forms with
        // single elements containing rich text. Check for that here,
        // and remove visuals.

        if ( form.hasElements() )
        {
          AbstractFormElement element = ( AbstractFormElement ) form.getElements()
                                                                    .get( 0 );
          // Appending "" turns a null value into the text "null" instead of throwing.
          String v = element.getValue() + "";

          if ( v.indexOf( "No Options" ) > -1 )
          {
            it.remove();
            continue;
          }
        }

        // Reached only by kept tabs, including tabs with no elements.
        form.setFormTitle( null );
      }
    }
  }


  /**
   * Requires rootPanel to exist, so setFormPresentation before the first getComponent would throw.
   * The form binds back to this object's formPresentation property through the accessor.
   */
  @SuppressWarnings( "unchecked" )
  private void updatePresentationPanel()
  {
    if ( rootPanel.getChildren() != null )
    {
      rootPanel.getChildren()
               .clear();
    }

    if ( targetOptions != null )
    {
      rootPanel.getChildren()
               .add( Component.formLayout( targetOptions,
                                           EL.chain( accessor,
                                                     "formPresentation" ) )
                              .columnStyle( ColumnStyle.INLINE_LABELS_LEFT )
                              .hideHints( false )
                              .highlight( false )
                              .build() );
    }
  }
}
