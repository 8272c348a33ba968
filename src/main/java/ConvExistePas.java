// Levée quand deux utilisateurs n'ont pas encore de conversation
public class ConvExistePas extends Exception {
    /**
     * Thrown from BDD.Get_Conv; Chat_server catches it and opens with an empty conversation.
     */
    public ConvExistePas() {
    }
}
