package com.obviro.netview.ui.builder;

import com.obviro.common.binder.Factory;
import com.obviro.netview.ui.builder.form.FormFacade;
import com.obviro.netview.ui.builder.redcell.RedcellBuilder;
import com.obviro.netview.ui.component.rc.core.EntitySelectionView;
import com.obviro.netview.ui.component.rc.core.EntityTypeSelectionView;
import com.obviro.netview.ui.component.rc.tasks.TaskSelection;
import com.obviro.netview.ui.component.rc.tasks.TaskSelectionView;
import com.obviro.netview.ui.composite.file.InputFileUpload;
import com.obviro.netview.ui.composite.table.builder.SimpleTableBuilder;
import com.obviro.nva.portal.log.Logger;
import com.obviro.transport.beans.BeanInfo;
import com.obviro.web.component.builders.base.AbstractInputBuilder;
import com.obviro.web.component.builders.base.BasicComponentTypes;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.charts.ChartBuilder;
import com.obviro.web.component.builders.charts.MiniLineBuilder;
import com.obviro.web.component.builders.composite.ButtonGroupBuilder;
import com.obviro.web.component.builders.composite.DualChildListBuilder;
import com.obviro.web.component.builders.composite.DualListBuilder;
import com.obviro.web.component.builders.core.AccordionBuilder;
import com.obviro.web.component.builders.core.BasicBuilder;
import com.obviro.web.component.builders.core.BubblePanelBuilder;
import com.obviro.web.component.builders.core.ButtonBuilder;
import com.obviro.web.component.builders.core.CategoryBuilder;
import com.obviro.web.component.builders.core.CheckboxBuilder;
import com.obviro.web.component.builders.core.ColorBoxBuilder;
import com.obviro.web.component.builders.core.ColorPickerBuilder;
import com.obviro.web.component.builders.core.ComboSelectBuilder;
import com.obviro.web.component.builders.core.ConfirmationPanelBuilder;
import com.obviro.web.component.builders.core.DropDownButtonBuilder;
import com.obviro.web.component.builders.core.EditableDropdownListBuilder;
import com.obviro.web.component.builders.core.EditableListBuilder;
import com.obviro.web.component.builders.core.EntityComboSelectBuilder;
import com.obviro.web.component.builders.core.FormLayoutBuilder;
import com.obviro.web.component.builders.core.GridBuilder;
import com.obviro.web.component.builders.core.IPasswordBuilder;
import com.obviro.web.component.builders.core.IconChooserBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.InputEditorBuilder;
import com.obviro.web.component.builders.core.InputIPV4Address;
import com.obviro.web.component.builders.core.InputRichEditorBuilder;
import com.obviro.web.component.builders.core.InputTextAreaBuilder;
import com.obviro.web.component.builders.core.InputTextBuilder;
import com.obviro.web.component.builders.core.LabelBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.MessageBuilder;
import com.obviro.web.component.builders.core.NavigationBarBuilder;
import com.obviro.web.component.builders.core.OutputLinkBuilder;
import com.obviro.web.component.builders.core.OutputResourceBuilder;
import com.obviro.web.component.builders.core.PanelBarBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.PanelCollapsibleBuilder;
import com.obviro.web.component.builders.core.PanelSectionBuilder;
import com.obviro.web.component.builders.core.PanelStackBuilder;
import com.obviro.web.component.builders.core.RadioSelectBuilder;
import com.obviro.web.component.builders.core.RangeInputBuilder;
import com.obviro.web.component.builders.core.SelectDateBuilder;
import com.obviro.web.component.builders.core.SelectManyBuilder;
import com.obviro.web.component.builders.core.SelectSingleBuilder;
import com.obviro.web.component.builders.core.SeriesBuilder;
import com.obviro.web.component.builders.core.SimplePopupBuilder;
import com.obviro.web.component.builders.core.SpinnerBuilder;
import com.obviro.web.component.builders.core.SplitPanelBuilder;
import com.obviro.web.component.builders.core.TabBuilder;
import com.obviro.web.component.builders.core.TabSetBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.builders.core.TimeRangeBuilder;
import com.obviro.web.component.builders.core.TreeBuilder;
import com.obviro.web.component.builders.core.TreeNodeBuilder;
import com.obviro.web.component.builders.core.UIMapBuilder;
import com.obviro.web.component.builders.core.bb.RadioBasicBuilder;
import com.obviro.web.component.builders.gauges.ExplicitClusterBuilder;
import com.obviro.web.component.builders.gauges.GaugeBuilder;
import com.obviro.web.component.builders.gauges.GaugeClusterBuilder;
import com.obviro.web.component.builders.gauges.LedGaugeBuilder;
import com.obviro.web.component.builders.menu.MenuBarBuilder;
import com.obviro.web.component.builders.menu.MenuBuilder;
import com.obviro.web.component.builders.menu.MenuItemBuilder;
import com.obviro.web.component.builders.menu.MenuPopupBuilder;
import com.obviro.web.component.builders.social.CanvasBuilder;
import com.obviro.web.component.builders.svgcharts.SVGGaugeBuilder;
import com.obviro.web.component.builders.svgcharts.SVGLedGaugeBuilder;
import com.obviro.web.component.builders.table.TableBuilder;
import com.obviro.web.component.common.ButtonType;
import com.obviro.web.component.common.UpdateIntervalBuilder;
import com.obviro.web.component.composite.CardInputSeries;
import com.obviro.web.component.composite.ICardInputSeriesListener;
import com.obviro.web.component.composite.UICompositeWrapper;
import com.obviro.web.component.ifw.seteventphase.SetEventPhase;
import com.obviro.web.component.maps.vector.MapBuilder;

import java.io.Serializable;
import java.util.List;

import javax.faces.component.UIComponent;

/**
 * Creates a new UI builder component
 *
 */
public class Component {

    /**
     * Button Component
     *
     * @return The constructed builder
     */
    public static ButtonBuilder button() {
        // Every factory here returns a fresh builder per call, so builders are never shared
        // between callers.
        return new ButtonBuilder();
    }
    
    /**
     * Button Group
     *
     * @return The constructed builder
     */
    public static ButtonGroupBuilder buttonGroup() {
        return new ButtonGroupBuilder();
    }

    /**
     * Button Component
     *
     * @param type The button type
     *
     * @return The constructed builder
     */
    public static ButtonBuilder button(ButtonType type) {
        return new ButtonBuilder(type);
    }

    /**
     * Dropdown button
     *
     * @param id The id of the button
     * @param label The label of the button
     *
     * @return The constructed builder
     */
    public static DropDownButtonBuilder buttonDropDown(String id, String label) {
        return new DropDownButtonBuilder(id, label);
    }

    /**
     * Dropdown button
     *
     * @param id The id of the button
     *
     * @return The constructed builder
     */
    public static DropDownButtonBuilder buttonDropDown(String id) {
        return new DropDownButtonBuilder(id);
    }

    /**
     * Dropdown button
     *
     * @param id The id of the button
     * @param image The image of the button
     * @param isBorderHidden Whether the border is hidden
     *
     * @return The constructed builder
     */
    public static DropDownButtonBuilder buttonDropDown(String id, String image, boolean isBorderHidden) {
        return new DropDownButtonBuilder(id, image, isBorderHidden);
    }

    /**
     * Bubble panel component.
     *
     * @return The constructed builder
     */
    public static BubblePanelBuilder bubblePanel() {
        return new BubblePanelBuilder();
    }

    /**
     * Confirmation panel component
     *
     * @param id The id of the panel
     * @return The constructed builder
     */
    public static ConfirmationPanelBuilder confirmPanel(String id) {
        return new ConfirmationPanelBuilder(id);
    }
    
    /**
     * Constructs an input editor
     * @return The instance of the editor builder
     */
    public static InputEditorBuilder inputEditor() {
        return new InputEditorBuilder();
    }

    /**
     * Creates an icon chooser
     *
     * @param id The id of the icon chooser
     *
     * @return The constructed builder
     */
    public static IconChooserBuilder iconChooser(String id) {
        return new IconChooserBuilder(id);
    }

    /**
     * Returns the editable list
     *
     * @param id The id of the list
     *
     * @return The constructed builder
     */
    public static EditableListBuilder editableList(String id) {
        return new EditableListBuilder(id);
    }

    /**
     * Returns the editable menu
     *
     * @param id The id of the menu
     *
     * @return The constructed builder
     */
    public static EditableDropdownListBuilder editableMenu(String id) {
        return new EditableDropdownListBuilder(id);
    }

    /**
     * Grid component
     *
     * @return The constructed grid builder
     */
    public static GridBuilder grid() {
        return new GridBuilder();
    }

    /**
     * Panel component
     *
     * @return The constructed panel builder
     */
    public static PanelBuilder panel() {
        return new PanelBuilder();
    }

    /**
     * Panel Section component
     *
     * @return The constructed panel section builder
     */
    public static PanelSectionBuilder.PanelSectionCreator panelSection() {
        return new PanelSectionBuilder.PanelSectionCreator();
    }

    /**
     * Panel Bar component
     *
     * @return The constructed panel bar builder
     */
    public static PanelBarBuilder panelBar() {
        return new PanelBarBuilder();
    }

    /**
     * The series component
     *
     * @return The constructed series builder
     */
    public static SeriesBuilder series() {
        return new SeriesBuilder();
    }

    /**
     * The card component
     *
     * @param id The id of the builder
     * @param listener The listener
     *
     * @return The constructed card series builder
     */
    public static CardInputSeries.CardInputSeriesBuilder cardSeries(String id, ICardInputSeriesListener listener) {
        return new CardInputSeries.CardInputSeriesBuilder(id, listener);
    }

    /**
     * Label component
     *
     * @return The constructed label builder
     */
    public static LabelBuilder label() {
        return new LabelBuilder();
    }

    /**
     * Message component
     *
     * @param id The message id
     *
     * @return The constructed message builder
     */
    public static MessageBuilder message(String id) {
        return new MessageBuilder(id);
    }

    /**
     * Text input
     *
     * @param componendID The id of the text input
     *
     * @return The constructed Input Text Builder
     */
    public static InputTextBuilder inputText(String componendID) {
        return new InputTextBuilder(componendID);
    }
    /**
     * Rich text variant of the text input, keyed by the same kind of component id.
     */
    public static InputRichEditorBuilder inputRichText(String componendID) {
        return new InputRichEditorBuilder(componendID);
    }

    /**
     * INput slider
     *
     * @param id The id of the component
     * @return The constructed builder
     */
    public static RangeInputBuilder rangeInput(String id) {
        return new RangeInputBuilder(id);
    }

    /**
     * IP Address componet
     *
     * @param componentID The id of the component
     *
     * @return The constructed builder
     */
    public static InputIPV4Address ipAddress(String componentID) {
        return new InputIPV4Address(componentID);
    }

    /**
     * IP v6 componet
     *
     * @param componentID The id of the component
     *
     * @return The constructed builder
     */
    public static InputIPV4Address.V6Builder ipAddressV6V4(String componentID) {
        // Returns the nested V6 builder of the IPv4 input class; the method name ends in V6V4.
        return new InputIPV4Address.V6Builder(componentID);
    }

    /**
     * Checkbox component
     *
     * @param componentID The id of the component
     *
     * @return The constructed builder
     */
    public static CheckboxBuilder checkbox(String componentID) {
        return new CheckboxBuilder(componentID);
    }

    /**
     * Constructs the instance of the combo select component
     *
     * @param componentID The id of the component
     *
     * @return The constructed builder
     */
    public static ComboSelectBuilder comboSelection(String componentID) {
        return new ComboSelectBuilder(componentID);
    }

    /**
     * Constructs the instance of the combo select component
     *
     * @param componentID The id of the component
     *
     * @return The constructed builder
     */
    public static EntityComboSelectBuilder comboEntitySelection(String componentID) {
        return new EntityComboSelectBuilder(componentID);
    }

    /**
     * Constructs the entity selection panel
     *
     * @param entityInfo The entity info - root of the tree
     * @return The constructed selection panel
     */
    public static EntitySelectionView.EntitySelectionViewBuilder entitySelectionPanel(BeanInfo entityInfo) {
        return new EntitySelectionView.EntitySelectionViewBuilder(entityInfo);
    }

    /**
     * Constructs the entity selection panel
     *
     * @param entityType The entity type we will show in the root
     * @return The constructed selection panel
     */
    public static EntitySelectionView.EntitySelectionViewBuilder entitySelectionPanel(String entityType) {
        return new EntitySelectionView.EntitySelectionViewBuilder(entityType);
    }

    /**
     * Uses a list of entity types for the root instead of a single type or a bean.
     */
    public static EntitySelectionView.EntitySelectionViewBuilder entitySelectionPanel(List<String> entityTypes) {
        return new EntitySelectionView.EntitySelectionViewBuilder(entityTypes);
    }
    
    /**
     * Constructs the entity selection panel
     *
     */
    public static EntitySelectionView.EntitySelectionViewBuilder entitySelectionPanelEquipment() {
        // Takes no arguments; the builder's no-argument form decides the root.
        return new EntitySelectionView.EntitySelectionViewBuilder();
    }
    
    /**
     * Constructs the entity type selection panel
     * @param equipmentOnly The equipment only flag
     * @return The constructed selection panel
     */
    public static EntityTypeSelectionView.EntityTypeSelectionViewBuilder entityTypeSelectionPanel(boolean equipmentOnly) {
        return new EntityTypeSelectionView.EntityTypeSelectionViewBuilder(equipmentOnly);
    }
    /**
     * Limits the panel to the given entity types.
     */
    public static EntityTypeSelectionView.EntityTypeSelectionViewBuilder entityTypeSelectionPanel(List<String> entityTypeIncludes) {
        return new EntityTypeSelectionView.EntityTypeSelectionViewBuilder(entityTypeIncludes);
    }
    public static EntityTypeSelectionView.EntityTypeSelectionViewBuilder entityTypeSelectionPanel() {
        // Passes null as the include list, which is distinct from the boolean overload; how a null
        // list is treated is decided by the builder.
        return new EntityTypeSelectionView.EntityTypeSelectionViewBuilder(null);
    }
    /**
     * Constructs the composite wrapper builder
     * @param id The id of the wrapper
     * @param builder -  The wrapped builder
     * 
     * @return The built wrapper
     */
    public static UICompositeWrapper.UIInputWrapperBuilder composite(String id, IBaseBuilder builder) {
        return new UICompositeWrapper.UIInputWrapperBuilder(id, builder);
    }
    
    /**
     * Constructs the composite wrapper builder
     * @param id The id of the wrapper
     * @param component -  The wrapped componene
     * 
     * @return The built wrapper
     */
    public static UICompositeWrapper.UIInputWrapperBuilder composite(String id, UIComponent component) {
        return new UICompositeWrapper.UIInputWrapperBuilder(id, component);
    }

    /**
     * Constructs an instance of the color picker builder
     * @param id The id of the component
     * @return The constructed instance
     */
    public static ColorPickerBuilder colorPicker(String id) {
        return new ColorPickerBuilder(id);
    }

    /**
     * Constructs an instance of the password builder
     * @param id The id of the component
     * 
     * @return The password builder
     */
    public static IPasswordBuilder iPassword(String id) {
        return new IPasswordBuilder(id);
    }

    /**
     * Color box component builder
     * @param id The id of the component
     * @return The constructed builder
     */
    public static ColorBoxBuilder colorBox(String id) {
        return new ColorBoxBuilder(id);
    }
    
    /**
     * Spinner builder
     * @param id The spinner id
     * @return The builder instance
     */
    public static SpinnerBuilder spinner(String id) {
        return new SpinnerBuilder(id);
    }

    /**
     * Accordion builder
     * @param id The accordion id
     * @return The builder instance
     */
    public static AccordionBuilder accordion(String id) {
        return new AccordionBuilder(id);
    }

    /**
     * Canvas builder
     * @param id The canvas id
     * @return The canvas instance
     */
    public static CanvasBuilder canvas(String id) {
        return new CanvasBuilder(id);
    }
    /**
     * Builds a plain radio select component
     * @param componentID The id of the component
     * @return The builder intance
     */
    public static RadioSelectBuilder radioSelect(String componentID) {
        return new RadioSelectBuilder(componentID);
    }

    /**
     * Constructs the dual list builder
     * @param componentID The id of the component
     *      
     * @return The constructed builder
     */
    public static DualListBuilder dualList(String componentID) {
        return new DualListBuilder(componentID);
    }

    /**
     * Constructs the dual child list builder
     * @param componentID The id of the component
     *      
     * @return The constructed builder
     */
    public static DualChildListBuilder dualChildList(String componentID) {
        return new DualChildListBuilder(componentID);
    }

    /**
     * Builds the date select builder
     * @param componentID The id of the component
     * 
     * @return The constructed date selection panel builder
     */
    public static SelectDateBuilder dateSelect(String componentID) {
        return new SelectDateBuilder(componentID);
    }

    /**
     * Constructs the select many builder
     * @param componentID The id of the component
     * 
     * @return The constructed builder
     */
    public static SelectManyBuilder selectMany(String componentID) {
        return new SelectManyBuilder(componentID);
    }

    /**
     * Constructs the select single builder
     * @param componentID The id of the component
     * 
     * @return The constructed builder
     */
    public static SelectSingleBuilder selectOne(String componentID) {
        return new SelectSingleBuilder(componentID);
    }

    /** Constructs a link builder instance
     * @return A link builder instance
     */
    public static LinkBuilder link() {
        return new LinkBuilder();
    }

    /**
     * Constructs the LED gauge builder
     * @param id The id of the gauge
     * @return The constructed builder
     */
    public static LedGaugeBuilder gaugeLED(String id) {
    	return new LedGaugeBuilder(id);
    }
    /**
     * Constructs the SVG LED gauge builder
     * @param id The id of the gauge
     * @return The constructed builder
     */
    public static SVGLedGaugeBuilder ledgauge(String id) {
        return new SVGLedGaugeBuilder(id);
    }   

    /** Builds a  resource builder instance
   	 * @return A resource builder instance
     */
    public static OutputResourceBuilder resource(String id) {
        return new OutputResourceBuilder(id);
    }

    /** Constructs a builder instance for the output link component
     * @return A constructed link instance
     */
    public static OutputLinkBuilder anchor() {
        return new OutputLinkBuilder();
    }
    
    /** Constructs a builder instance for the panel stack component
     * @return A constructed panel stack instance
     */
    public static PanelStackBuilder stack() {
        return new PanelStackBuilder();
    }

    /** Constructs a builder instance for the split panel component
     * @return A constructed split panel instance
     */
    public static SplitPanelBuilder panelSplit() {
        return new SplitPanelBuilder();
    }
    
    /** Constructs a builder instance for the text area component
     * @return A constructed TextArea instance
     */
    public static InputTextAreaBuilder textarea() {
        return new InputTextAreaBuilder();
    }
    
    /** Constructs a builder instance for the text  component
     * @return A constructed Text instance
     */
    public static TextBuilder text() {
        return new TextBuilder();
    }
    
    /** Constructs a builder instance for the image component
     * @return A constructed Image instance
     */
    public static ImageBuilder image() {
        return new ImageBuilder();
    }

    /** Constructs a tab set builder
     * @return The tab set builder instance
     */
    public static TabSetBuilder tabset() {
        return new TabSetBuilder();
    }

    /** Constructs a tab builder
     * @return The tab builder instance
     */
    public static TabBuilder tab() {
        return new TabBuilder();
    }

    /**
     * Builds the chart builder
     * @return The constructed builder
     */
    public static ChartBuilder chart() {
        return new ChartBuilder();
    }

    /**
     * Constructs the new file upload builder
     * @param id The id of the upload
     * 
     * @return The constructed components builder
     */
    public static InputFileUpload.FileUploadBuilder fileUpload(String id) {
        // Uses the class's own factory method instead of a constructor, unlike most entries here.
        return InputFileUpload.getBuilder(id);
    }

    /**
     * Builds the file download builder
     * @param id The id of the builder
     * @return The file download builder
    */
    public static OutputResourceBuilder.FileDownloadBuilder fileDownload(String id) {
        return new OutputResourceBuilder.FileDownloadBuilder(id);
    } 
    
    
    /**
     * Returns the form builder 
     * @return The form builder
     */
    public static BasicBuilder form() {
    	// A form is a basic builder tagged with the FORM type, not a dedicated builder class.
    	return new BasicBuilder(BasicComponentTypes.FORM);
    }

	/**
	 * Constructs the form layout builder 
	 * @return The form layout builder
	 */
	public static FormLayoutBuilder formLayout() {
		return new FormLayoutBuilder();
	}

	/**
	 * Constructs the form layout builder from the given model 
	 * @return The form layout builder, or an empty one if the model's facade fails
	 */
	public static <T extends Serializable> FormLayoutBuilder formLayout(T model, String el) {
		try {
			// Looks up the facade registered for the model's runtime class, so a subclass of a
			// model type needs its own registration. A null model throws here and is caught below.
			FormFacade ff = Factory.getNamedInstance(FormFacade.class, model.getClass());
			// Any failure while building, including a bad expression string or a facade that
			// cannot handle this model, is caught below rather than propagated to the page.
			return ff.createBuilder(model, el);
		} catch (Throwable t) {
			// The failure is only logged; callers get no signal beyond the layout being empty.
			Logger.getLogger(Component.class).error(t, t);
		}
		
		// Reached only when the facade path failed; the caller still gets a usable but empty
		// layout, the same as formLayout().
		return new FormLayoutBuilder();
	}
	
	/** 
	 * Constructs the column layout builder
	 * @return The constructed column layout builder
	 */
	public static FormLayoutBuilder.ColumnBuilder formColumn() {
		return new FormLayoutBuilder.ColumnBuilder();
	}


	/**
	 * Constructs the radio button builder
	 * @return The radio button builder
	 */
	public static RadioBasicBuilder radio() {
		// A radio is a basic radio builder tagged with the RADIO type, unlike radioSelect, which
		// builds a select component.
		return new RadioBasicBuilder(BasicComponentTypes.RADIO);
	}

	/** Returns the mini chart builder for the given size 
	 * @param width The chart width
	 * @param height The chart height
	 * @return The mini chart builder
	 */
	public static MiniLineBuilder miniChart(int width, int height) {
		// The width and height are passed to the builder unchecked.
		return new MiniLineBuilder(width, height);
	}

	/**
	 * Creates the Red Cell symbol builder
	 * 
	 * @return The Red Cell symbol builder
	 */
	public static RedcellBuilder rc() {
		return new RedcellBuilder();
	}

	/**
	 * Constructs the gauge cluster builder
	 * @return The constructed cluster builder
	 */
	public static GaugeClusterBuilder gaugeCluster() {
		return new GaugeClusterBuilder();
	}

	/**
	 * Constructs the gauge cluster builder
	 * @return The constructed cluster builder
	 */
	public static ExplicitClusterBuilder gaugeCluster(int width, int height) {
		// Unlike the no-argument gaugeCluster, this returns an explicit cluster builder with a
		// fixed size.
		return new ExplicitClusterBuilder(width, height);
	}
	/**
	 * Constructs the gauge builder
	 * @return The constructed gauge builder
	 */
	public static GaugeBuilder gauge() {
		return new GaugeBuilder();
	}

	/**
	 * Constructs the SVG gauge builder
	 * @return The constructed gauge builder
	 */
	public static SVGGaugeBuilder svggauge() {
		return new SVGGaugeBuilder();
	}

	/**
	 * Constructs the tree builder
	 * @return The constructed tree
	 */
	public static TreeBuilder tree() {
		return new TreeBuilder();
	}

	/**
	 * Constructs the tree node builder
	 * @return The constructed tree node 
	 */
	public static TreeNodeBuilder treeNode() {
		return new TreeNodeBuilder();
	}
	/**
	 * Constructs the panel collapsible builder
	 * @return The constructed panel 
	 */
	
	public static PanelCollapsibleBuilder panelCollapsible() {
		return new PanelCollapsibleBuilder();
	}

	/**
	 * Constructs the menu popup builder
	 * @param id The id of the menu
	 * @return The constructed menu
	 */
	public static MenuPopupBuilder menuPopup(String id) {
		// Menu builders come from MenuBuilder's static factories, not from constructors.
		return MenuBuilder.popup(id);
	} 
	
	/**
	 * Constructs the menu item builder
	 * @param id The id of the menu item
	 * @return The constructed menu
	 */
	public static MenuItemBuilder menuItem(String id) {
		return MenuBuilder.item(id);
	}

	/**
	 * Constructs the map builder
	 * @return The map builder provider
	 */
	public static UIMapBuilder.UIMapBuilderProvider map() {
		return new UIMapBuilder.UIMapBuilderProvider();
	}
	
	/**
	 * Builds the vector map builder directly from an id, separate from the map provider returned
	 * by map().
	 */
	public static MapBuilder mapChartVectorDemo(String id) {
		return new MapBuilder(id);
	}
	
	
	/**
	 * Constructs the menu bar builder
	 * @param id The id of the bar builder
	 * @return The bar builder
	 */
	public static MenuBarBuilder menuBar(String id) {
		// Like menuPopup and menuItem, this delegates to MenuBuilder.
		return MenuBuilder.bar(id);
	}

	/**
	 * Constructs the simple popup builder
	 * @param id The id of the popup
	 * @return The popup builder 
	 */
	public static SimplePopupBuilder simplePopup(String id) {
		return new SimplePopupBuilder(id);
	}

	/**
	 * Constructs the navigation bar builder
	 * @return The constructed navigation bar builder
	 */
	public static NavigationBarBuilder navigation() {
		return new NavigationBarBuilder();
	}

	/**
	 * Builds a table builder with an id, unlike table(), which builds a simple table builder
	 * without one.
	 */
	public static TableBuilder adhocTable(String id) {
		return new TableBuilder(id);
	}
	
	
	/**
	 * Simple table builder 
	 * @return The builder
	 */
	public static SimpleTableBuilder table() 
	{
		return new SimpleTableBuilder();
	}

	/**
	 * Time range input keyed by component id.
	 */
	public static TimeRangeBuilder timeRange(String id) {
		return new TimeRangeBuilder(id);
	}

	/**
	 * Returns an update interval builder.
	 */
	public static UpdateIntervalBuilder callback() {
	     return new UpdateIntervalBuilder();
	 }

	 /**
	  * Adds the event phase 
	  * @param input The input builder
	  * @return The event phase
	  */
	 public static SetEventPhase addEventPhase(AbstractInputBuilder<?> input) {
		 // Builds the component first, so any settings made on the builder after this call do not
		 // reach the wrapped input.
		 return addEventPhase(input.build());
	 }
	 
	 /**
	  * Adds the event phase 
	  * @param input The input component
	  * @return The event phase
	  */
	 public static SetEventPhase addEventPhase(UIComponent input) 
	 {
		 // Wraps a single input so its value change events are handled in a chosen request phase.
		 // The wrapper owns the input as its only child.
		 SetEventPhase phase = new SetEventPhase();
		 // The phase takes the input's own id, so the input and its wrapper share one id. A null
		 // id on the input leaves the wrapper without an id too.
		 phase.setId(input.getId());
		 // Only value change events are routed by this wrapper; other events on the input are not
		 // named here.
		 phase.setEvents("ValueChangeEvent");
		 // The phase name is passed as a plain string and must match a lifecycle phase name that
		 // SetEventPhase accepts.
		 phase.setPhase("INVOKE_APPLICATION");
		 // Adding the input as a child moves it under the wrapper, so the caller should place the
		 // returned phase in the view, not the input itself.
		 phase.getChildren().add(input);
		 return phase;
	 }

	  /**
	   * Category component keyed by id.
	   */
	  public static CategoryBuilder category(String id)
	  {
		  return new CategoryBuilder(id);
	  }

	  /**
	   * Builder for the task selection view.
	   */
	  public static TaskSelectionView.TaskSelectionViewBuilder taskSelectionPanel() {
	    return new TaskSelectionView.TaskSelectionViewBuilder();
	  }

		/**
		 * Builder for the task selection component, separate from the task selection view above.
		 */
		public static TaskSelection.TaskSelectionBuilder taskSelectionComponent() {
			return new TaskSelection.TaskSelectionBuilder();
		}

}
