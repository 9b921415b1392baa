/*
 * String constants that name account actions: login, creating a sub-password, changing or
 * resetting a password, and sign-up.
 */
package lib.zte.homecare.volley;

public interface ChallengeAction
{
    String Login = "login";
    
    String NewSubPassword = "newsubpassword";
    
    String ChangePassword = "changepassword";
    
    String SignUP = "signup";
    
    String ResetPassword = "resetpassword";
}
