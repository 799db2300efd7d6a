package com.obviro.web.component.composite;

import com.obviro.web.component.composite.domain.IValidator;

/**
 * The Interface IEditableListValidator.
 */
public interface IEditableListValidator extends IValidator<String> {

}
