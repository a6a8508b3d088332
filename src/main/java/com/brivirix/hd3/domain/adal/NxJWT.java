package com.brivirix.hd3.domain.adal;

/**
 * JSON Web Token
 */
public class NxJWT {
    /**
     * Claim is a non-static inner class, so its nested classes may hold only compile-time
     * constants like these. They are read as NxJWT.Claim.Registered.ISSUER without any instance.
     */
    public class Claim {
        /**
         * Registered claims determined by JWT Spec
         */
        public class Registered {
            // Token issuer
            public static final String ISSUER = "iss";
            // Subject of the token.
            public static final String SUBJECT = "sub";
            // Audience this token is intended for
            public static final String AUDIENCE = "aud";
            // UNIX epoch time when the token will expire
            public static final String EXPIRATION = "exp";
            // UNIX epoch time before which this token is invalid
            public static final String NOT_BEFORE = "nbf";
            // UNIX epoch time when the token was issued
            public static final String ISSUED_AT = "iat";
            // A unique identifier for this token
            public static final String JWT_ID = "jti";
        }

        /**
         * JOSE Header for interpreting a signed JWT (i.e. a JWS)
         */
        public class JOSEHeader {
            // Declares the media type of this complete JWT, including its header, body, and signature
            public static final String TYPE = "typ";
            // Declares the media type of the cryptographically secured content
            public static final String CONTENT_TYPE = "cty";
        }

        /**
         * Several names here repeat Registered ones (aud, iat, iss, sub, nbf, exp) with the same
         * string, so either constant reads the same claim.
         */
        public class AzureADToken {
            // the ID for the application client making the request
            public static final String APPLICATION_ID = "appid";
            // Identifies the intended recipient of the access token
            public static final String AUDIENCE = "aud";
            // A credential that meets the standards you have specified for the application
            public static final String APPLICATION_AUTHENTICATION_CONTEXT_REFERENCE = "appidacr";
            // The authentication standard that was provided in the request
            public static final String AUTHENTICATION_CONTEXT_REFERENCE = "acr";
            // Represents the authentication method of the subject of the token
            public static final String AUTHENTICATION_METHOD = "amr";
            // A description of what the user provides
            public static final String FIRST_NAME = "given_name";
            // A GUID for a security group that the user is in
            public static final String GROUPS = "groups";
            // Identifies the identity provider that authenticated the subject of the token
            public static final String IDENTITY_PROVIDER = "idp";
            // Specifies when the authentication for this token occurred
            public static final String ISSUED_AT = "iat";
            /**
             * Same key as Registered.ISSUER.
             */
            public static final String ISSUER = "iss";
            // A description of what the user provides after their first name
            public static final String LAST_NAME = "family_name";
            public static final String UNIQUE_NAME = "unique_name";
            // The only immutable, unique identifier that can be provided for a user
            public static final String OBJECT_ID = "oid";
            public static final String ROLES = "roles";
            public static final String SCOPE = "scp";
            // The object ID of the user for whom the token was issued
            public static final String SUBJECT = "sub";
            // The GUID that represents the Microsoft account tenant that the user is signed in to
            public static final String TENANT_ID = "tid";
            /**
             * Like Registered.NOT_BEFORE and EXPIRATION, these hold UNIX epoch times in seconds.
             */
            public static final String NOT_BEFORE = "nbf";
            public static final String EXPIRATION = "exp";
            public static final String USER_PRINCIPAL_NAME = "upn";
            public static final String VERSION = "ver";
        }

        /**
         * Keys are matched case-sensitively against the decoded header and payload JSON.
         */
        public class AzureADTokenExt {
            public static final String NAME = "name";
        }
    }
}
