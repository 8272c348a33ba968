// The user signed in on this machine
public class CurrentUser {

    String name;
    /**
     * Looked up once from the database by the initial name; setName leaves it unchanged, so a
     * rename keeps the same id.
     */
    int id;

    public CurrentUser(String name) {
        this.name = name;
        this.id = BDD.Get_id(name);
    }

    public String getName() {
        return this.name;
    }
    public void setName(String newName) {
        this.name = newName;
    }
    public int getId() {
        return this.id;
    }
}
