package com.obviro.netview.app.netrestore.backup;

import com.obviro.netview.ui.builder.Component;
import com.obviro.netview.ui.component.ICustomComponent;
import com.obviro.netview.ui.component.rc.jobviewer.JobViewer;
import com.obviro.web.component.builders.core.PanelBuilder;

import javax.faces.component.UIComponent;

/**
 * Wraps a job viewer that shows the log of a backup job.
 */
public class BackupResults implements ICustomComponent< UIComponent >
{

  /**
   * Viewer instance for viewing the job log.
   */
  JobViewer  jobViewer;


  public BackupResults()
  {
  }


  /**
   * Constructs an instance
   * 
   * @param accessor the unique identity of the view.
   */
  public BackupResults( String accessor )
  {
    // The accessor is ignored.
    this();
  }


  @Override
  public UIComponent getComponent()
  {
    // A new viewer is made on every render, so setJobId applies only to the one created last and
    // throws if getComponent has not yet run.
    jobViewer = new JobViewer();

    return  Component.panel()
                                       .id( "backupResultsPanl" )
                                       .size( 815, 550 )
                                       .add( jobViewer.getComponent() ) 
                                       .build();
  }


  /**
   * Set the jobId to display in our embedded job viewer.
   */
  public void setJobId( String jobId )
  {
    jobViewer.setJob( jobId );
  }
}
