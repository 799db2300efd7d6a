/*
 * Builds the JSF components for the cells of a message table and converts alerts to and from
 * AlertMessageDelegate. Each factory method creates a column object that keeps its settings from
 * the constructor. Later, its apply(ColumnDescriptor) builds a panel for that column, bound to the
 * row value through the expression getELValue gives for the column. WRAP_ALERTS and UNWRAP_ALERTS
 * form a pair: one puts each IAlertMessage in a new delegate, the other gets it back with
 * unwrap().
 */
package com.obviro.netview.social.chat.support;

import com.obviro.netview.common.view.columns.ColumnFunctions;
import com.obviro.netview.ui.builder.Component;
import com.obviro.nvcore.config.manager.columns.ColumnDescriptor;
import com.obviro.nvcore.function.IFunction;
import com.obviro.synergy.dm.alerts.IAlertMessage;
import com.obviro.web.component.builders.base.IBaseBuilder;
import com.obviro.web.component.builders.core.ImageBuilder;
import com.obviro.web.component.builders.core.LinkBuilder;
import com.obviro.web.component.builders.core.PanelBuilder;
import com.obviro.web.component.builders.core.TextBuilder;
import com.obviro.web.component.style.domain.Corner;

import javax.faces.component.UIComponent;

@SuppressWarnings("serial")
/**
 * 
 * Static wrapper object for Message Function definitions.
 */
public class MessageViewFunctions {

	//Parameter ID for archiving a row.
	public static final String ACTION_ARCHIVE_PARAM_ID = "ArchiveID";
	/**
	 * Request parameter name under which ArchiveMessageColumn's link sends the row's value.
	 */
	public static final String ACTION_DELETE_PARAM_ID = "DeleteID";
	/**
	 * Request parameter name under which LinkMessageColumn's view link sends the row's value.
	 */
	public static final String ACTION_VIEW_PARAM_ID = "ViewID";

	/**
	 * Creates a new delegate on every call, so two wraps of the same alert give distinct objects.
	 */
	public static IFunction<IAlertMessage, AlertMessageDelegate> WRAP_ALERTS
	= new IFunction<IAlertMessage, AlertMessageDelegate>(){
		public AlertMessageDelegate apply(IAlertMessage input) {
			return new AlertMessageDelegate(input);
		}
	};

	public static IFunction<AlertMessageDelegate, IAlertMessage> UNWRAP_ALERTS
	= new IFunction<AlertMessageDelegate, IAlertMessage>(){
		public IAlertMessage apply(AlertMessageDelegate input) {
			// The input must not be null, since unwrap() is called on it directly.
			return input.unwrap();
		}
	};

	/**
	 * Render a delete link for a message row.
	 *
	 * @param actionListener bean action listener.
	 * @return an instance of {@link ArchiveMessageColumn}.
	 */
	public static ArchiveMessageColumn archiveDeleteAction(String actionListener){
		// Despite its name, the returned column is set up with the delete parameter, delete image
		// and delete alt text.
		return new ArchiveMessageColumn(actionListener);
	}

	/**
	 * providerAccessor is the expression base for the row list; apply indexes it with idx.index to
	 * read each row's linkable flag.
	 */
	public static LinkMessageColumn linkPopup(String providerAccessor, String actionListener){
		return new LinkMessageColumn(providerAccessor, actionListener);
	}

	public static MessageColumn message(String providerAccessor) {
		// Passes false, so the message text also gets a title tooltip showing the same value.
		return new MessageColumn(false, providerAccessor);
	}

	public static MessageColumn message(boolean isDateColumn, String providerAccessor){
		return new MessageColumn(isDateColumn, providerAccessor);
	}

	public static class ArchiveMessageColumn extends ColumnFunctions.ColumnView {

		//Action Listener for the Archive message.
		String actionListener;
		//Params.
		String param;
		//Image path.
		String image;
		//Image alt text.
		String alt;
		//Name of the link widget.
		String baseId;

		/**
		 * Constructor taking an action listener String.
		 * @param actionListener action listener bean action,
		 * 	i.e.: #{bean.methodAction}
		 */
		protected ArchiveMessageColumn(String actionListener){
			super(0);
			this.actionListener=actionListener;
			this.param = MessageViewFunctions.ACTION_DELETE_PARAM_ID;
			this.image = "/images/actions/delete.png";
			this.alt = "Delete this Message";
			this.baseId="delLink";
		}

		/**
		 * The image is the link's only child, so the whole link is the clickable icon; partial
		 * submit sends the row value under param.
		 */
		public UIComponent apply(ColumnDescriptor col) {

			return Component.panel()
				.add(Component.link()
					.action(actionListener)
					.id(baseId)
					.param(param, getELValue(col))
					.partialSubmit(true)
				.add(
					Component.image()
						.vertAlignMiddle()
						.imagePath(image)
						.alt(alt)
				))
			.build();
		}

	}

	public static class LinkMessageColumn extends ColumnFunctions.ColumnView {
		String accessor;
		String actionListener;
		protected LinkMessageColumn(String providerAccessor, String actionListener){
			super(0);
			this.accessor = providerAccessor;
			this.actionListener = actionListener;
		}

		/**
		 * Adds two siblings with opposite rendered conditions, so only one shows per row: the view
		 * link, or an empty text. With accessor "bean.rows" the link's condition becomes
		 * "#{bean.rows[idx.index].linkable}".
		 */
		public UIComponent apply(ColumnDescriptor col) {
			return Component.panel()
					.add((IBaseBuilder)Component.link()
							.action(actionListener)
							.id("lnk")
							.param(ACTION_VIEW_PARAM_ID, getELValue(col))
							.partialSubmit(true)
							.add(
									Component.image()
											.style()
											.margin(Corner.RIGHT, 3)
											.end()
											.vertAlignMiddle()
											.imagePath("/images/application/magnifier_arrow.png")
											.alt("View Details")
							)
					.ve("rendered",
							String.format("#{%s[idx.index].linkable}", accessor),
							Boolean.class))
							.add(
									Component.text()
											.ve("rendered",
													String.format("#{%s[idx.index].linkable == false}", accessor),
													Boolean.class)
							)
			.build();

		}
	}

	public static class MessageColumn extends ColumnFunctions.ColumnView {
		boolean isDate;
		String providerAccessor;

		protected MessageColumn(boolean isDate, String providerAccessor){
			super(0);
			this.isDate = isDate;
			this.providerAccessor = providerAccessor;
		}

		public UIComponent apply(ColumnDescriptor col) {
			// The %s is filled with providerAccessor below, giving for "bean.rows" the src
			// "/netview/#{bean.rows[idx.index].categoryIcon}", resolved per row.
			String imageSrc = "/netview/#{%s[idx.index].categoryIcon}";
			String format = "<img src=\"" + imageSrc + "\" align=left valign=middle " +
					"style=\"padding-right:2px;\">";
			// The text is written by a text of its own, escaped, so markup in a message shows as text.
			TextBuilder text = Component.text().ve("value", getELValue(col), String.class);
			// Date columns skip the tooltip and show only the value.
			if(isDate == false){
				text.ve("title", getELValue(col), String.class);
			}
			// The class is "auditMsgNew" followed by whatever getELValue returns for "new", so
			// styling can differ per row.
			String cssClass = String.format("auditMsgNew%s", getELValue(col, "new", false));
			String value = String.format(format, providerAccessor);
			
			// The icon text is output as raw HTML so the img tag renders; it comes first, then the
			// escaped message text.
			return Component.panel()
				.add(Component.text()
					.html()
					.ve("value", value,
							String.class))
				.add(text.ve("styleClass", cssClass, String.class))
			.build();
		}
	}

}
