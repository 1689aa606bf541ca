/*
 * Builds one of four LCDUI forms chosen by the constructor's mode (signup, login, registration
 * info or message) and handles its commands against GameMain's shared player and screen state. The
 * constructor adds the fields or text for that mode. commandAction reads the same fields when Done
 * is pressed and copies them into GameMain. It then hands off to NetworkHandler, or returns to the
 * game canvas after setting GameScreen.gameState.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class SignupForm extends Form implements CommandListener {

    private final Command doneCommand = new Command("Done", Command.SCREEN, 1);
    private final Command nextAvatarCommand = new Command("Next Avatar", Command.SCREEN, 2);
    private final Command backCommand = new Command("Back", Command.BACK, 1);
    private TextField nameField;
    private TextField passwordField;
    private TextField mobileField;

    /**
     * Fixed at construction; commandAction branches on it, and only modes 0 and 1 create the text
     * fields it reads.
     */
    private int mode;

    /**
     * Creates a new instance
     * @param type The form to show:
     * <ul>
     *  <li>0 = signup</li>
     *  <li>1 = login</li>
     *  <li>2 = registration information</li>
     *  <li>3 = message</li>
     * </ul>
     */
    public SignupForm(int type) {
        super("");
        mode = type;
        this.setCommandListener(this);
        this.addCommand(doneCommand);
        if(mode ==0){
            this.setTitle("Signup");
            nameField = new TextField("Name*", GameMain.playerName, 8, TextField.ANY);
            this.append(nameField);
            passwordField = new TextField("Password*", "", 8, TextField.ANY);
            this.append(passwordField);
            // The mobile field is always created so that commandAction can read it, but it is
            // shown only when the MSISDN app property trims to "form". Otherwise the preset
            // GameMain.mobileNumber is submitted unchanged.
            String freeVersion = GameMain.instance.getAppProperty("MSISDN");
                mobileField = new TextField("Mobile No", GameMain.mobileNumber,15, TextField.NUMERIC);
                if(freeVersion != null && freeVersion.trim().equals("form"))
                    this.append(mobileField);
            this.addCommand(backCommand);
        }else if(mode == 1){
            this.setTitle("Login");
            nameField = new TextField("Name", GameMain.playerName, 8, TextField.ANY);
            this.append(nameField);
            passwordField = new TextField("Password", GameMain.password, 8, TextField.ANY);
            this.append(passwordField);
            this.addCommand(backCommand);
        } else if (mode == 2) {
            // The text depends on the billing model prefix; an unmatched prefix leaves the form
            // with only its commands.
            if (GameMain.billingModel.startsWith("T1"))
                this.append(new StringItem("","Complete your FREE registration to play stages 2 and 3 for FREE. Purchase instructions for stages 4 and 5 will be sent to you as you unlock them later. Enjoy the game!"));
            else if (GameMain.billingModel.startsWith("S1")) {
                this.append(new StringItem("","Complete your FREE registration to submit your hi-scores and be ranked the best Steg player on www.mobilegames.example! You have unlimited plays until you are unsubscribed. Enjoy the game!"));
            } else if (GameMain.billingModel.startsWith("U1")) {
                this.append(new StringItem("","Register to upload your high score!"));
            }
            else if (GameMain.billingModel.startsWith("L1")) {
                String packType = GameMain.instance.getAppProperty("Billing-Model");
                // Parses the property from its third character on, with integer division; for
                // example L119978 gives (19978-15234)*2/8372 = 9488/8372 = 1 play.
                int plays = (Integer.parseInt(packType.substring(2))-15234)*2/8372;
                this.append(new StringItem("","Complete your FREE registration to submit your hi-scores for levels completed. You have "+plays+" plays. Each level entered will cost 1 play. Enjoy the game!"));
            }
            this.addCommand(backCommand);
        } else if (mode == 3){
            // No Back command is added here, so Done is the only way out.
            this.setTitle(GameMain.messageTitle);
            this.append(new StringItem("",GameMain.messageText));
        }
    }

    /**
     * Called when an action should be handled.
     */
    public final void commandAction(Command com, Displayable disp) {
        // In every mode that adds Back, it returns to the canvas in game state 10, before any mode
        // check.
        if(com.equals(backCommand)){
            GameScreen.gameState = 10;
            GameMain.instance.setScreen(GameMain.instance.canvas);
            return;
        }
        if(mode == 0){
            if (com.equals(doneCommand)) {
                String errorMessage = null;
                // Upper-cased before validation, so the checks and the stored name see the same
                // text.
                String name = nameField.getString().toUpperCase();
                String mobile = mobileField.getString();
                // Only the first failing check is reported: empty name, then empty password, then
                // a name that isValidCode rejects.
                if (name.equals("")) {
                    errorMessage = "Please enter a name.";
                } else if (passwordField.getString().equals("")) {
                    errorMessage = "Enter a valid password.";
                    passwordField.setString("");
                } else if (!GameMain.isValidCode(name)) {
                    errorMessage = "Only letters and numbers are allowed in the name.";                    
                }
                if (errorMessage != null) {
                    // Show error message alert
                    Alert a = new Alert("Error", errorMessage, null, null);
                    // Stays up until dismissed; nothing is stored or sent on failure.
                    a.setTimeout(Alert.FOREVER);
                    a.setType(AlertType.ERROR);
                    // Set the current displayable object of the device
                    GameMain.instance.setScreen(a);
                } else {
                    Alert a = new Alert("Please Wait","Registration in progress", null, null);
                    // Shown for 12 seconds; the form values are copied into GameMain before
                    // request 14 is sent.
                    a.setTimeout(12000);
                    a.setType(AlertType.INFO);
                    GameMain.instance.setScreen(a);
                    GameMain.playerName = name;
                    GameMain.mobileNumber = mobile;
                    GameMain.password = passwordField.getString();
                    NetworkHandler.sendRequest(14);
                }
            }            
        }else if(mode == 1){
            if(com.equals(doneCommand)){
                // Login stores the entries without validation and saves them with saveRecord(1).
                GameMain.playerName = nameField.getString();
                GameMain.password = passwordField.getString();
                GameMain.instance.saveRecord(1);
                // T1 resumes the state held in nextState; other billing models go to state 13.
                if (GameMain.billingModel.startsWith("T1"))
                    GameScreen.gameState = GameScreen.nextState;
                else
                    GameScreen.gameState = 13;
                GameMain.instance.setScreen(GameMain.instance.canvas);
                // Resends NetworkHandler.pendingRequest after the credentials are stored.
                NetworkHandler.sendRequest(NetworkHandler.pendingRequest);
            }
        }else if (mode == 2) {
            if(com.equals(doneCommand)){
                // Done on the info screen opens a fresh signup form.
                GameMain.instance.setScreen(new SignupForm(0));
            }
        } else if (mode == 3) {
            if(com.equals(doneCommand)){
                // Returns to state 2 with the menu selection on its first entry.
                GameScreen.gameState = 2;
                GameScreen.menuSelection = 0;
                GameMain.instance.setScreen(GameMain.instance.canvas);
            }
        }
    }    
}
