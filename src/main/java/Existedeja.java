// Levée quand le pseudo est déjà pris (ou vide)
public class Existedeja extends Exception {
    /**
     * Login and Change_Name catch it, show a message and change nothing locally.
     */
    public Existedeja() {
    }
}
