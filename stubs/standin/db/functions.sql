-- Database stand-in: the functions the project's SQL calls, as H2 aliases.
CREATE ALIAS IF NOT EXISTS DIGEST FOR 'standin.db.OracleFunctions.digest';
CREATE SCHEMA IF NOT EXISTS UTL_RAW;
CREATE ALIAS IF NOT EXISTS UTL_RAW.CAST_TO_RAW FOR 'standin.db.OracleFunctions.castToRaw';
CREATE SCHEMA IF NOT EXISTS SIEBEL_CRYPT_TOOLKIT;
CREATE ALIAS IF NOT EXISTS SIEBEL_CRYPT_TOOLKIT.ENCRYPT FOR 'standin.db.OracleFunctions.encrypt';
CREATE ALIAS IF NOT EXISTS SIEBEL_CRYPT_TOOLKIT.DECRYPT FOR 'standin.db.OracleFunctions.decrypt';
