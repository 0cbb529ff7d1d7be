/*
 * Declares an empty class in the tasks package, with no fields or methods.
 */
package pribeza.transportistas.tasks;

public class LoginAsyncTask {
}
