package com.obviro.web.component.ifw.ext.models;

import java.util.List;

import javax.faces.event.ActionEvent;

/**
 * 
 * 群组显示处理显示
 */
public class TableRecordGroupBean<T> extends TableRecordGroup<T> {
	
	private static final String IMAGE_DIR =	"/css/css-images/";
	private static final String EXPAND_IMAGE =  "tree_nav_top_open_no_siblings.gif";
	private static final String CLOSE_IMAGE =   "tree_nav_top_close_no_siblings.gif";
    
    /**
     * Parent list holding this record and its expanded children
     */
    protected List<TableRecordGroup<?>> parentInventoryList;
    
    /**
     * Style class for determining indent level
     */
    protected String indentStyleClass = "";
   
    /**
     * Flag to indicate if the tree is expanded or not
     */
    protected boolean isExpanded;
    
    /**
     * 默认显示群组列表
     * @param isExpanded
     */
    public TableRecordGroupBean(boolean isExpanded){
    	// With true, the children are inserted only once setParentList is called.
    	this.isExpanded = isExpanded;
    }
    
	/** 
	 * 是否显示群组择按扭
	 * @return
	 */
	public boolean isRenderImage(){
		return hasChildren();
	}

    /**
     * @param parentInventoryList
     */
    public void setParentList(List<TableRecordGroup<?>> parentInventoryList){
       this.parentInventoryList = parentInventoryList;
       // The bean must be in the list before expanding, because expandNodeAction finds its insert
       // position with indexOf(this).
       this.parentInventoryList.add(this);
       
       if (isExpanded){
    	   expandNodeAction();
       }
    }

    /** 
     * 群组收放动作
     * @param event
     */
    public void toggleSubGroupAction(ActionEvent event){
    	// The flag is flipped first, and the action follows the new state.
    	isExpanded = !isExpanded;
    	if (isExpanded){
    		expandNodeAction();
    	}else{
    		contractNodeAction();
    	}
    }
    
    /** 
     * 添加TableRecordGroup 子群组
     * @param record
     */
    public void addChildFilesGroupRecord(TableRecordGroup<T> record){
    	if (record != null){
    		super.addChild(record);
    		if (isExpanded){
    			// Collapse then expand so the visible rows are rebuilt in child order, with the
    			// new child included.
    			contractNodeAction();
    			expandNodeAction();
    		}
    	}
    }
    
    /** 
     * 移除指定子节点
     * @param record
     */
    public void removeChildFilesGroupRecord(TableRecordGroup<T> record){
    	if (record != null){
    		// Collapse before removing the child, since afterwards it is no longer in
    		// getChildRecords and removeAll would leave its row in the parent list.
    		if (isExpanded){
    			contractNodeAction();
    		}
    		
    		super.removeChild(record);
    		
    		if (isExpanded){
    			contractNodeAction();
    			expandNodeAction();
    		}
    	}
    }

    /**
     * Expand group children records
     */
    private void expandNodeAction() {
    	if (hasChildren()){
	        // If this bean is not in the list, indexOf gives -1 and the children are inserted at
	        // the head of the list.
	        int index = this.parentInventoryList.indexOf(this);
	        parentInventoryList.addAll(index + 1, getChildRecords());
    	}
    }

    /**
     * Contract children records
     */
    public void contractNodeAction() {
    	if (hasChildren()){
    		// Only direct children are removed; rows that an expanded child bean inserted for its
    		// own children stay in the list.
    		parentInventoryList.removeAll(getChildRecords());
    	}
    }
    
    @Override
    public boolean isParent(){
    	return true;
    }
    
    @Override
    public String getExpandContractImage(){
        // Expanded shows the close image, collapsed shows the open image.
        String img = isExpanded ? CLOSE_IMAGE : EXPAND_IMAGE;
        return IMAGE_DIR + img;
    }

	/**
	 * @return the isExpanded
	 */
	public boolean isExpanded() {
		return isExpanded;
	}

	/**
	 * @param isExpanded the isExpanded to set
	 */
	public void setExpanded(boolean isExpanded) {
		// Sets only the flag; the parent list is not changed, so the list and the flag can
		// disagree.
		this.isExpanded = isExpanded;
	}
}
