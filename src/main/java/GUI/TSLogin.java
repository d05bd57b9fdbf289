/*
 * A sign-in panel with user-name, password and domain inputs laid out at absolute positions. Each
 * input sits in the CENTER of a BorderLayout panel that holds either the real field or a grey
 * placeholder label. Clicking a placeholder, or tabbing into the row, swaps the field in; losing
 * focus with blank text swaps the placeholder back. Default Tab traversal is disabled, so key
 * handlers move focus through a fixed cycle: user name, password, domain, checkbox, button, back
 * to user name. signIn validates the inputs and splits the scheme off the domain. It stores
 * connection settings in the LoginInterface, then either sends a LOGIN request through
 * OutputRequest or, when cached credentials match, builds the response JSON locally and passes it
 * to loginResponse. Status text goes to the red authenticate label.
 */
package GUI;

import OutputController.LoginInterface;

import ValroRia.CODE;
import ValroRia.OutputRequest;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;

public class TSLogin extends JPanel{
    /**
     * These hold the values last read from the fields or the LoginInterface; protocol is only
     * assigned inside signIn.
     */
    private String uname = "", pass = "", domainName = "", protocol="";
    private LoginInterface loginInstance;
    private JLabel authenticate;
    private JTextField domain;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JLabel jLabel6;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JPanel jPanel5;
    private JPanel jPanel6;
    private JLabel lblDomain;
    private JLabel lblProxy;
    private JLabel lblUser;
    private JLabel lblpass;
    private JButton login;
    private JPasswordField password;
    private JCheckBox savePassword;
    private JTextField username;
    
    public TSLogin(LoginInterface loginInstance){
        
        this.loginInstance = loginInstance;
        this.initComponents();
        // With forward traversal keys cleared, Tab reaches these components' keyPressed handlers
        // instead of moving focus itself, so the handlers below can reveal the next field before
        // focusing it.
        this.username.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        this.password.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        this.domain.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        this.login.setFocusTraversalKeys(KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, Collections.EMPTY_SET);
        // The third argument makes the stroke fire on key release; because it is bound
        // WHEN_IN_FOCUSED_WINDOW, Enter signs in from any field.
        KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0, true);
        login.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(enter, "Login");
        login.getActionMap().put("Login", new AbstractAction("Login"){
            public void actionPerformed(ActionEvent evt){
                signIn();
            }
        });
        String os=System.getProperty("os.name");
        // On Windows the button gets a flat compound border in place of the default look; the
        // look-and-feel is changed here only for Windows.
        if(os.trim().startsWith("Windows")) {
            try {
                UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.login.setBorderPainted(true);
            this.login.setFocusPainted(false);
            this.login.setFont(new java.awt.Font("Segoe UI", 0, 14));
            Border raisedbevel = BorderFactory.createLineBorder(new Color(215,215,215),1);
            Border loweredbevel = BorderFactory.createEtchedBorder(EtchedBorder.LOWERED);
            Border compound = BorderFactory.createCompoundBorder(loweredbevel,raisedbevel);
            this.login.setBorder(compound);
            this.login.setContentAreaFilled(false);
            this.login.setOpaque(true);
        }
        else if(os.startsWith("Mac")){
            // On Mac the button is widened from 80 to 100 and moved from x 240 to 220, so its
            // right edge stays at 320.
            this.login.setBounds(220,260,100,30);
            this.login.setOpaque(false);
            this.login.setForeground(new Color(76,76,76));
        }
        this.uname = loginInstance.getUserName();        
        // A stored user name reveals the real field instead of the placeholder.
        if(!uname.trim().equals("")){
            this.lblUser.setVisible(false);
            this.username.setVisible(true);
            this.jPanel2.add(this.username, BorderLayout.CENTER);
        }
        this.username.setText(this.uname);
        // Puts the caret after the prefilled name, so typing appends rather than prepending.
        this.username.setCaretPosition(this.uname.length());
        // The stored password and domain are filled in only when the save-password flag was set.
        if (this.loginInstance.getSavePassword()){
            this.savePassword.setSelected(true);
            this.pass = new String(this.loginInstance.getPassword());
            this.password.setText(this.pass);
            this.domain.setText(this.loginInstance.getDomain());
        }
        // Whether the field or the placeholder shows depends on whether a stored password exists;
        // the text itself was only set above when saving is on.
        this.pass = new String(this.loginInstance.getPassword());
        if (!this.pass.equals("")){
            this.lblpass.setVisible(false);
            this.password.setVisible(true);
            this.jPanel4.add(this.password, BorderLayout.CENTER);
        }
        else{
            this.lblpass.setVisible(true);
            this.password.setVisible(false);
            this.jPanel4.add(this.lblpass, BorderLayout.CENTER);
        }
        // The domain text is filled from storage even when saving is off.
        this.domainName = this.loginInstance.getDomain();
        if(!this.domainName.equals("")){
            this.domain.setText(this.domainName);
            this.lblDomain.setVisible(false);
            this.domain.setVisible(true);
            this.jPanel6.add(this.domain, BorderLayout.CENTER);
        }
        else{
            this.lblDomain.setVisible(true);
            this.domain.setVisible(false);
            this.jPanel6.add(this.lblDomain, BorderLayout.CENTER);
        }
        // Whatever the checks above decided, the user-name field always ends up in place of its
        // placeholder and gets focus.
        this.lblUser.setVisible(false);
        this.jPanel2.add(this.username, BorderLayout.CENTER);
        this.username.requestFocus();        
    }
    /**
     * Empties the password and puts the placeholder back in the row's CENTER, so the row looks
     * untouched.
     */
    public void clearPassword(){
        this.password.setText("");
        this.password.setVisible(false);       
        this.lblpass.setVisible(true);
        this.jPanel4.add(this.lblpass, BorderLayout.CENTER); 
    }
    /**
     * Reads all three fields afresh on every call, so earlier values in the fields are not reused.
     */
    public void signIn(){
        this.uname = this.username.getText();
        this.pass = String.valueOf(this.password.getPassword());
        this.domainName = this.domain.getText();
        this.authenticate.setText("Connecting to "+this.domainName+"...");
        // Repaints the label at once rather than waiting for the event queue, so the message
        // appears before the rest of this handler runs.
        this.authenticate.paintImmediately(this.authenticate.getVisibleRect());
        // All three inputs must be non-blank; whitespace-only counts as blank.
        if(!uname.trim().equals("") && !pass.trim().equals("") && !domainName.trim().equals("")){
            protocol = "http://";
            if(domainName.toLowerCase().startsWith("http://") || domainName.toLowerCase().startsWith("https://")){
                if(domainName.toLowerCase().startsWith("https")){
                    protocol = "https://";
                    domainName = domainName.substring(8,domainName.length());
                }
                else domainName = domainName.substring(7,domainName.length());                
            }
            else{
                // Without an explicit scheme, https is used only when the domain contains this
                // fixed substring; otherwise http stays.
                if(domainName.toLowerCase().contains("vendor.example")) protocol = "https://";
            }
            // Domain, protocol and save flag are stored before either branch, so both the network
            // path and the cached path see them.
            this.loginInstance.setConnectedDomain(domainName);
            this.loginInstance.setConnectedProtocol(protocol);
            this.loginInstance.setSavePassword(this.savePassword.isSelected());
            // The cached session is reused only for the user name and password it was opened with.
            boolean sameUser = uname.equalsIgnoreCase(this.loginInstance.getUserName())
                    && pass.equals(new String(this.loginInstance.getPassword()));
            // Must stay after the sameUser check: that check compares against the previously
            // stored password, and overwriting first would make it always match.
            this.loginInstance.setPassword(pass.getBytes());
            JSONObject logged_user = this.loginInstance.getLoggedUser();
            // A network login happens when no cached user exists or the typed credentials differ
            // from the stored ones.
            if(logged_user.isEmpty() || !sameUser){
                List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
                nameValuePairs.add(new BasicNameValuePair("email", uname));
                nameValuePairs.add(new BasicNameValuePair("password", pass));
                String url = protocol+domainName+"/index.php/api/v1/auth/authorize/";
                OutputRequest otRequest = new OutputRequest(url,CODE.LOGIN, nameValuePairs,"",this.loginInstance);
                otRequest.startProcess(); 
            }
            else{
                // Rebuilds a login reply from the cached token, name, role and id, with the typed
                // name as email, and hands it to the same loginResponse handler a server reply
                // would reach.
                JSONObject obj = new JSONObject();
                obj.put("token",this.loginInstance.getToken());
                obj.put("first_name",this.loginInstance.getFirstName());                
                obj.put("user_role",this.loginInstance.getUserRole());
                obj.put("user_id",this.loginInstance.getConnectedUserId());
                obj.put("email",uname);
                this.loginInstance.loginResponse(obj.toJSONString());
            }            
        }
        else{
            // Only the first missing input is reported, in the order user name, password, domain;
            // its message replaces the "Connecting" text and focus moves to that field.
            if(uname.trim().equals("")){
                this.authenticate.setText("User Name is required!");
                this.username.requestFocus();
            }
            else if(pass.trim().equals("")){
                this.authenticate.setText("Password is required!");
                this.password.requestFocus();
            }
            else{
                this.authenticate.setText("Domain Name is required!");
                this.domain.requestFocus();
            }
        }
    }
    /**
     * Lets callers report connection progress or errors in the same label signIn uses.
     */
    public void setConnectionDetails(String status){
        this.authenticate.setText(status);
    }
    /**
     * Reports the "keep me signed in" checkbox, not whether a password has been typed.
     */
    public boolean isPasswordSet(){
        return this.savePassword.isSelected();
    }    
    private void initComponents(){
        this.authenticate = new javax.swing.JLabel();
        this.savePassword = new javax.swing.JCheckBox();
        this.jPanel1 = new javax.swing.JPanel();
        this.jLabel3 = new javax.swing.JLabel();
        this.jPanel2 = new javax.swing.JPanel();
        this.username = new javax.swing.JTextField();
        this.jLabel4 = new javax.swing.JLabel();
        this.lblUser = new javax.swing.JLabel();
        this.jPanel3 = new javax.swing.JPanel();
        this.jLabel5 = new javax.swing.JLabel();
        this.jPanel4 = new javax.swing.JPanel();
        this.jLabel6 = new javax.swing.JLabel();
        this.password = new javax.swing.JPasswordField();
        this.lblpass = new javax.swing.JLabel();
        this.jPanel5 = new javax.swing.JPanel();
        this.jLabel1 = new javax.swing.JLabel();
        this.jPanel6 = new javax.swing.JPanel();
        this.jLabel2 = new javax.swing.JLabel();
        this.domain = new javax.swing.JTextField();
        this.lblDomain = new javax.swing.JLabel();
        this.login = new javax.swing.JButton();
        this.lblProxy = new javax.swing.JLabel();
        this.setBackground(new java.awt.Color(250, 250, 250));
        // Null layout: every child below is placed by its own setBounds call, so position changes
        // must be made there.
        this.setLayout(null);
        this.authenticate.setFont(new java.awt.Font("Segoe UI", 0, 12));
        this.authenticate.setForeground(new java.awt.Color(255, 102, 102));
        this.authenticate.setToolTipText("");
        this.add(this.authenticate);
        this.authenticate.setBounds(50, 305, 330, 20);
        this.savePassword.setFont(new java.awt.Font("Segoe UI", 0, 12));
        this.savePassword.setText("keep me signed in");
        this.savePassword.setContentAreaFilled(false);
        this.savePassword.addKeyListener(new java.awt.event.KeyAdapter(){
            public void keyPressed(java.awt.event.KeyEvent evt){
                savePasswordKeyPressed(evt);
            }
        });
        this.add(this.savePassword);
        this.savePassword.setBounds(35, 215, 180, 24);
        this.jPanel1.setPreferredSize(new java.awt.Dimension(90, 100));
        this.jPanel1.setLayout(new java.awt.BorderLayout());
        this.jLabel3.setBackground(new java.awt.Color(66, 139, 202));
        this.jLabel3.setOpaque(true);
        this.jLabel3.setPreferredSize(new java.awt.Dimension(5, 0));
        this.jPanel1.add(this.jLabel3, java.awt.BorderLayout.WEST);
        this.jPanel2.setLayout(new java.awt.BorderLayout());
        this.username.setBackground(new java.awt.Color(245, 245, 245));
        this.username.setFont(new java.awt.Font("Segoe UI", 0, 16));
        this.username.setBorder(null);
        this.username.addFocusListener(new java.awt.event.FocusAdapter(){
            public void focusLost(java.awt.event.FocusEvent evt){
                usernameFocusLost(evt);
            }
        });
        this.username.addKeyListener(new java.awt.event.KeyAdapter(){
            public void keyPressed(java.awt.event.KeyEvent evt){
                usernameKeyPressed(evt);
            }
        });
        this.jPanel2.add(this.username, java.awt.BorderLayout.CENTER);
        this.jLabel4.setPreferredSize(new java.awt.Dimension(10, 14));
        this.jPanel2.add(this.jLabel4, java.awt.BorderLayout.WEST);
        this.lblUser.setFont(new java.awt.Font("Segoe UI", 0, 16));
        this.lblUser.setForeground(new java.awt.Color(128, 128, 128));
        this.lblUser.setText("User Name");
        this.lblUser.addMouseListener(new java.awt.event.MouseAdapter(){
            public void mouseClicked(java.awt.event.MouseEvent evt){
                lblUserMouseClicked(evt);
            }
        });
        // The field and its placeholder are both added to CENTER. BorderLayout lays out only the
        // most recent one, which is why every later swap re-adds the visible component and also
        // toggles visibility on both.
        this.jPanel2.add(this.lblUser, java.awt.BorderLayout.CENTER);
        this.jPanel1.add(this.jPanel2, java.awt.BorderLayout.CENTER);
        this.add(this.jPanel1);
        // Input rows sit at y 80, 125 and 170, each 280 by 30, with a 5 px blue strip on the left
        // and a 10 px spacer before the text.
        this.jPanel1.setBounds(40, 80, 280, 30);
        this.jPanel3.setLayout(new java.awt.BorderLayout());
        this.jLabel5.setBackground(new java.awt.Color(66, 139, 202));
        this.jLabel5.setOpaque(true);
        this.jLabel5.setPreferredSize(new java.awt.Dimension(5, 0));
        this.jPanel3.add(this.jLabel5, java.awt.BorderLayout.WEST);
        this.jPanel4.setLayout(new java.awt.BorderLayout());
        this.jLabel6.setPreferredSize(new java.awt.Dimension(10, 0));
        this.jPanel4.add(this.jLabel6, java.awt.BorderLayout.WEST);
        this.password.setBackground(new java.awt.Color(245, 245, 245));
        this.password.setFont(new java.awt.Font("Segoe UI", 0, 16));
        this.password.setBorder(null);
        this.password.addFocusListener(new java.awt.event.FocusAdapter(){
            public void focusLost(java.awt.event.FocusEvent evt){
                passwordFocusLost(evt);
            }
        });
        this.password.addKeyListener(new java.awt.event.KeyAdapter(){
            public void keyPressed(java.awt.event.KeyEvent evt){
                passwordKeyPressed(evt);
            }
        });
        this.jPanel4.add(this.password, java.awt.BorderLayout.CENTER);
        this.lblpass.setFont(new java.awt.Font("Segoe UI", 0, 16));
        this.lblpass.setForeground(new java.awt.Color(128, 128, 128));
        this.lblpass.setText("Password");
        this.lblpass.addMouseListener(new java.awt.event.MouseAdapter(){
            public void mouseClicked(java.awt.event.MouseEvent evt){
                lblpassMouseClicked(evt);
            }
        });
        this.jPanel4.add(this.lblpass, java.awt.BorderLayout.CENTER);
        this.jPanel3.add(this.jPanel4, java.awt.BorderLayout.CENTER);
        this.add(this.jPanel3);
        this.jPanel3.setBounds(40, 125, 280, 30);
        this.jPanel5.setLayout(new java.awt.BorderLayout());
        this.jLabel1.setBackground(new java.awt.Color(66, 139, 202));
        this.jLabel1.setOpaque(true);
        this.jLabel1.setPreferredSize(new java.awt.Dimension(5, 0));
        this.jPanel5.add(this.jLabel1, java.awt.BorderLayout.WEST);
        this.jPanel6.setLayout(new java.awt.BorderLayout());
        this.jLabel2.setPreferredSize(new java.awt.Dimension(10, 0));
        this.jPanel6.add(this.jLabel2, java.awt.BorderLayout.WEST);
        this.domain.setBackground(new java.awt.Color(245, 245, 245));
        this.domain.setFont(new java.awt.Font("Segoe UI", 0, 16));
        this.domain.setBorder(null);
        this.domain.addFocusListener(new java.awt.event.FocusAdapter(){
            public void focusLost(java.awt.event.FocusEvent evt){
                domainFocusLost(evt);
            }
        });
        this.domain.addKeyListener(new java.awt.event.KeyAdapter(){
            public void keyPressed(java.awt.event.KeyEvent evt){
                domainKeyPressed(evt);
            }
        });
        this.jPanel6.add(this.domain, java.awt.BorderLayout.CENTER);
        this.lblDomain.setFont(new java.awt.Font("Segoe UI", 0, 16));
        this.lblDomain.setForeground(new java.awt.Color(128, 128, 128));
        this.lblDomain.setText("Domain");
        this.lblDomain.addMouseListener(new java.awt.event.MouseAdapter(){
            public void mouseClicked(java.awt.event.MouseEvent evt){
                lblDomainMouseClicked(evt);
            }
        });
        this.jPanel6.add(this.lblDomain, java.awt.BorderLayout.CENTER);
        this.jPanel5.add(this.jPanel6, java.awt.BorderLayout.CENTER);
        this.add(this.jPanel5);
        this.jPanel5.setBounds(40, 170, 280, 30);
        this.login.setBackground(new java.awt.Color(66, 139, 202));
        this.login.setFont(new java.awt.Font("Segoe UI", 0, 12));
        this.login.setForeground(new java.awt.Color(255, 255, 255));
        this.login.setText("Sign In");
        this.login.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        this.login.setFocusPainted(false);
        this.login.addActionListener(new java.awt.event.ActionListener(){
            public void actionPerformed(java.awt.event.ActionEvent evt){
                loginActionPerformed(evt);
            }
        });
        this.login.addKeyListener(new java.awt.event.KeyAdapter(){
            public void keyPressed(java.awt.event.KeyEvent evt){
                loginKeyPressed(evt);
            }
        });
        this.add(this.login);
        // Default button bounds; the Mac branch in the constructor overrides them.
        this.login.setBounds(240, 260, 80, 30);
        this.lblProxy.setIcon(new javax.swing.ImageIcon(getClass().getResource("/Image/proxy.png")));
        this.lblProxy.setToolTipText("");
        this.lblProxy.addMouseListener(new java.awt.event.MouseAdapter(){
            public void mouseClicked(java.awt.event.MouseEvent evt){
                lblProxyMouseClicked(evt);
            }
        });
        this.add(this.lblProxy);
        this.lblProxy.setBounds(300, 220, 18, 18);
    }
    /**
     * Clicking the placeholder reveals the field, focuses it and makes it the laid-out CENTER
     * component.
     */
    private void lblUserMouseClicked(MouseEvent evt){
        this.lblUser.setVisible(false);
        this.username.setVisible(true);
        this.username.requestFocus();
        this.jPanel2.add(this.username, BorderLayout.CENTER);
    }
    /**
     * Blank or whitespace-only text brings the placeholder back; the whitespace stays in the field
     * and signIn still treats it as missing.
     */
    private void usernameFocusLost(FocusEvent evt){
        if(this.username.getText().trim().equals("")){
            this.lblUser.setVisible(true);
            this.username.setVisible(false);
            this.jPanel2.add(this.lblUser, BorderLayout.CENTER);
        }
    }
    private void lblpassMouseClicked(MouseEvent evt){
        this.lblpass.setVisible(false);
        this.password.setVisible(true);
        this.password.requestFocus();
        this.jPanel4.add(this.password, BorderLayout.CENTER);        
    }
    /**
     * Tab from the user name reveals the password field and selects any existing text, so typing
     * replaces it.
     */
    private void usernameKeyPressed(KeyEvent evt){
        if(evt.getKeyCode() == KeyEvent.VK_TAB){
            this.lblpass.setVisible(false);
            this.password.setVisible(true);
            this.jPanel4.add(this.password, BorderLayout.CENTER);
            this.pass = String.valueOf(this.password.getPassword());
            if(!this.pass.trim().equals("")){
                this.password.setSelectionStart(0);
                this.password.setSelectionEnd(this.pass.length());
            }
            this.password.requestFocus();
        }
    }
    /**
     * Mirrors usernameFocusLost for the password row.
     */
    private void passwordFocusLost(FocusEvent evt){
        String s = String.valueOf(this.password.getPassword()).trim();
        if( s.equals("") ){
            this.lblpass.setVisible(true);
            this.password.setVisible(false);
            this.jPanel4.add(this.lblpass, BorderLayout.CENTER);
        }
    }
    private void lblDomainMouseClicked(MouseEvent evt){
        this.lblDomain.setVisible(false);
        this.domain.setVisible(true);
        this.domain.requestFocus();
        this.jPanel6.add(this.domain, BorderLayout.CENTER);
    }
    /**
     * Tab from the password moves to the domain row, revealing it and selecting any existing text.
     */
    private void passwordKeyPressed(KeyEvent evt){
        if(evt.getKeyCode() == KeyEvent.VK_TAB){
            this.lblDomain.setVisible(false);
            this.domain.setVisible(true);
            this.jPanel6.add(this.domain, BorderLayout.CENTER);
            this.domainName = this.domain.getText();
            if(!this.domainName.trim().equals("")){
                this.domain.setSelectionStart(0);
                this.domain.setSelectionEnd(this.domainName.length());
            }
            this.domain.requestFocus();
        }
    }
    /**
     * Mirrors usernameFocusLost for the domain row.
     */
    private void domainFocusLost(FocusEvent evt){
        if(this.domain.getText().trim().equals("")){
            this.lblDomain.setVisible(true);
            this.domain.setVisible(false);
            this.jPanel6.add(this.lblDomain, BorderLayout.CENTER);
        }
    }
    /**
     * Clicking the button and the Enter binding both end in signIn.
     */
    private void loginActionPerformed(ActionEvent evt){
        this.signIn();
    }
    private void lblProxyMouseClicked(MouseEvent evt){
        
    }
    /**
     * Tab from the domain goes to the checkbox; that row has no placeholder to swap.
     */
    private void domainKeyPressed(KeyEvent evt){
        if(evt.getKeyCode() == KeyEvent.VK_TAB) this.savePassword.requestFocus();
    }
    /**
     * Tab from the button wraps round to the user-name row, revealing the field and selecting its
     * text, which closes the focus cycle.
     */
    private void loginKeyPressed(KeyEvent evt){   
        if(evt.getKeyCode() == KeyEvent.VK_TAB){
            String temp = this.username.getText().trim();
            this.lblUser.setVisible(false);
            this.username.setVisible(true);
            this.jPanel2.add(this.username, BorderLayout.CENTER);
            if(!temp.equals("")){
                this.username.setSelectionStart(0);
                this.username.setSelectionEnd(temp.length());
            }
            this.username.requestFocus();
        }
    }
    /**
     * Tab from the checkbox goes to the button.
     */
    private void savePasswordKeyPressed(KeyEvent evt){
        if(evt.getKeyCode() == KeyEvent.VK_TAB) this.login.requestFocus();
    }
}
