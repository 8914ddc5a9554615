// The owner of the ProfileEntry rows (name, code, value); ProfileEntry only keeps it.
public class ProfileStore {
}
