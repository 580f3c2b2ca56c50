package jaltenix.css.model.jdbc.entities;

/**
 * A stored input of a run (a request input or a process definition scope): its code (a
 * RequestInputEnum name) and its JSON value.
 */
public interface IExecutionProcessInput {

    /**
     * Lets request inputs and process definition scopes be read alike.
     */
    String getInputCode();

    String getInputValue();
}
