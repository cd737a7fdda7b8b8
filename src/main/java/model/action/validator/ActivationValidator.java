/*
 * Combines several ActivationOperation checks on one object with AND or OR and returns the
 * combined result. Operations are added one at a time, and the list is locked while it is
 * evaluated.
 */
package model.action.validator;

import java.util.ArrayList;
import java.util.List;

import model.device.IObjectWithState;

public class ActivationValidator {

	public enum Operator {
		OR,
		AND;
	}

	private Operator operator;
	private List<ActivationOperation> operations = null;

	public Operator getOperator() {
		return operator;
	}

	public void setOperator(Operator operator) {
		this.operator = operator;
	}

	public List<ActivationOperation> getOperations() {
		return operations;
	}

	public void setOperations(List<ActivationOperation> operations) {
		this.operations = operations;
	}

	public void addOperations(ActivationOperation activationOperation){
		if( operations == null ){
			operations = new ArrayList<ActivationOperation>();
		}
		operations.add(activationOperation);
	}

	public boolean computeDisabling(IObjectWithState page) {

		boolean foundOne = false;

		if( operations != null ){
			synchronized (operations) {
				// AND starts from true and OR starts from false, and every operation is evaluated
				// without short-circuit. Any operator other than AND, including null, acts as OR.
				// A null list gives false, but an empty list under AND gives true.
				if( operator == Operator.AND ){
					foundOne = true;
					for (ActivationOperation op : operations) {
						foundOne &= op.computeDisabling(page);
					}
				}
				else {
					for (ActivationOperation op : operations) {
						foundOne |= op.computeDisabling(page);
					}
				}		
			}
		}

		return foundOne;
	}
}
