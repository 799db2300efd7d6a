/*
 * Exposes the list of input file data that file input components reach through their holder.
 */
package com.obviro.web.component.input;

import com.obviro.web.component.input.model.InputFileData;

import java.util.List;

public interface IFileInputStateHolder {
  public List<InputFileData> getFileModel();
}
