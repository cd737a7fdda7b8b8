/*
 * Lists an object's actions; the wildcard lets callers read elements but not add them.
 */
package model.device;

import java.util.List;

import model.action.IActionDescriptor;

public interface IObjectWithAction
{
	List<? extends IActionDescriptor> getActions();

}
