/*
 * Carries the inputs for one autodiscovery attempt: an email address, a single SecureString
 * credential, a numeric server type and an auth type. authType decides what the credential is:
 * getPassword returns it only for non-modern auth and getModernAuthToken only for modern auth, so
 * exactly one of them is non-null whenever a credential was given. Static helpers map the same
 * integer server types to a default host, an IMAP flag, a modern-type flag and an NFALType.
 * getServerTypeName turns those types into short labels for toString.
 */
package com.brivirix.hd3.domain.model;

import com.brivirix.hd3.domain.oauth.NFALType;
import com.brivirix.hd3.domain.platform.cypher.SecureString;

public class AutodiscoverParams implements IAutodiscoverMethod {
    /**
     * Only AUTH_TYPE_MODERN switches the credential into token mode. Any other value, including
     * unknown ones, makes getPassword return the credential.
     */
    public static final int AUTH_TYPE_BASIC       = 0;
    public static final int AUTH_TYPE_MODERN      = 1;
    
    
    public static final String DEFAULT_SERVER_ADDRESS_OFFICE365 = "outlook.office365.com";
    public static final String DEFAULT_SERVER_ADDRESS_OUTLOOK = "m.hotmail.com";
    public static final String DEFAULT_SERVER_ADDRESS_GMAIL = "m.google.com";

  private String emailAddress;
  /**
   * Holds either a password or a modern-auth token. Which one it is comes only from authType and
   * is never stored separately.
   */
  private SecureString credential;
  private int serverType;
  private int authType;

  public AutodiscoverParams(String emailAddress, SecureString credential, int serverType, int authType) {
      this.emailAddress = emailAddress;
      this.credential = credential;
      this.serverType = serverType;
      this.authType = authType;
  }
  
  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("AutodiscoverParams[");
    sb.append("id:").append(emailAddress).append(",");
    sb.append("target:").append(getServerTypeName()).append(",");
    sb.append("auth:").append(getAuthTypeName()).append(",");
    sb.append("cred:").append(credential == null ? "-null-" : "-omitted-");
    sb.append("]");
    return sb.toString();
  }
  
  @Override
  public String getEmailAddress() {
      return this.emailAddress;
  }

  @Override
  public SecureString getPassword() {
      return isModernAuthentication() ? null : this.credential;
  }
  
  @Override
  public SecureString getModernAuthToken() {
      return isModernAuthentication() ? this.credential : null;
  }

  @Override
  public int getServerType() {
      return this.serverType;
  }

  @Override
  public int getAuthType() {
      return this.authType;
  }

  @Override
  public String getServerTypeName() {
      // Any value without a case, for example 5, yields null.
      String name = null;
      
        switch (serverType) {
            case 0:
                name = "exchange";
                break;
            case 1:
                name = "office365";
                break;
            case 2:
                name = "outlook";
                break;
            case 3:
                name = "gmail-oauth";
                break;
            case 4:
                name = "gmail";
                break;
            case 6:
                name = "icloud";
                break;
            case 7:
                name = "yahoo";
                break;
            case 8:
                name = "exchange-hma";
                break;
            case 9:
                name = "aol-oauth";
                break;
            case 10:
                name = "rendavan";
                break;
            default:
                break;
        }
      
      return name;
  }
  
  @Override
  public String getAuthTypeName() {
      String name = null;
      
      switch (authType) {
      case AutodiscoverParams.AUTH_TYPE_BASIC:
          name = "basic";
          break;
      case AutodiscoverParams.AUTH_TYPE_MODERN:
          name = "modern";
          break;
      default:
          break;
      }
      return name;
  }
  
  @Override
  public boolean isModernAuthentication() {
      return authType == AutodiscoverParams.AUTH_TYPE_MODERN;
  }


    // get default server address for auto-discovery from account type
    public static String getPredefineServerAddress(int accountType) {
        // Only types 1, 2, 4 and 8 have a default host, and 1 and 8 share the same one. Every
        // other type returns null.
        String serverAddress = null;
        switch (accountType) {
            case 2:
                serverAddress = DEFAULT_SERVER_ADDRESS_OUTLOOK;
                break;

            case 4:
                serverAddress = DEFAULT_SERVER_ADDRESS_GMAIL;
                break;
                
            case 1:
            case 8:
                serverAddress = DEFAULT_SERVER_ADDRESS_OFFICE365;
                break;

            default:
                break;
        }
        return serverAddress;
    }
    
    /**
     * Types 5, 6, 7 and 10 count as IMAP. Any other value, including unknown ones, returns false.
     */
    public static boolean isImap(int serverType) {
        switch (serverType) {
        case 5:
        case 6:
        case 7:
        case 10:
            return true;
        default:
            break;
        }

        return false;
    }
    
    /**
     * True only for 1 and 8, the same two types that share a default host and map to
     * NFALType.Msal.
     */
    public static boolean isModernEasType(int easServerType) {
        switch (easServerType) {
            case 1:
            case 8:
                return true;

            default:
                break;
        }

        return false;
    }
    
    /**
     * Falls back to NFALType.Exchange for any type without a case, which covers 0 and also unknown
     * or negative values. Paired cases share one result; for example, 4 returns the same constant
     * as 3.
     */
    public static NFALType toNFALType(int serverType) {
        switch (serverType) {
            case 1:
            case 8:
                return NFALType.Msal;
                
            case 2:
                return NFALType.Outlook;
                
            case 3:
            case 4:
                return NFALType.Gmail;
            
            case 5:
            case 6:
                return NFALType.Imap;
            
            case 7:
                return NFALType.Yahoo;
            
            case 9:
                return NFALType.Aol;
            
            case 10:
                return NFALType.RendaVan;
        }
        return NFALType.Exchange;
    }
};
