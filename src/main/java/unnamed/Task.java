/*
 * Abstract unit of work; subclasses put the action in execute.
 */
package unnamed;

public abstract class Task {

	public abstract void execute();

}
