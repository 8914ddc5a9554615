// Owner of ProfileEntry rows
public class ProfileStore {
}
