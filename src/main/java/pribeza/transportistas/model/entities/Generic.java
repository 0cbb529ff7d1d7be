/*
 * Empty class with no fields or methods, so it carries no data.
 */
package pribeza.transportistas.model.entities;

public class Generic {
}
