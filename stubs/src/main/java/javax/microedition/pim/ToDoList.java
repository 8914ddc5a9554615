/* Stand-in for JSR-75 PIM: a list of to-dos. */
package javax.microedition.pim;

public interface ToDoList extends PIMList {

	ToDo createToDo();

	void removeToDo(ToDo item) throws PIMException;
}
