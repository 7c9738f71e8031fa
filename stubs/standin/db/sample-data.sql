-- Database stand-in: sample data. Passwords are stored encrypted under the key
-- UTL_RAW.cast_to_raw(digest('<userid> <hostid>')), or '<user> all_hosts' for the opty-revenue
-- password. Endpoints point at the CRM services stand-in on localhost:18080.
INSERT INTO SIEBELODHOST VALUES ('ODHOST1', 'http://localhost:18080/Services/Integration', 'oduser1',
  SIEBEL_CRYPT_TOOLKIT.ENCRYPT('odpass1', UTL_RAW.cast_to_raw(digest('oduser1 ODHOST1'))), 'ODXREF1', 'ORG1',
  'http://localhost:18080/eai_enu/start.swe', 'opuser1',
  SIEBEL_CRYPT_TOOLKIT.ENCRYPT('oppass1', UTL_RAW.cast_to_raw(digest('opuser1 ODHOST1'))), 'First host');
INSERT INTO SIEBELODHOST VALUES ('ODHOST2', 'http://localhost:18080/Services/Integration', 'oduser2',
  SIEBEL_CRYPT_TOOLKIT.ENCRYPT('odpass2', UTL_RAW.cast_to_raw(digest('oduser2 ODHOST2'))), 'ODXREF2', 'ORG2',
  'http://localhost:18080/eai_enu/start.swe', 'opuser2',
  SIEBEL_CRYPT_TOOLKIT.ENCRYPT('oppass2', UTL_RAW.cast_to_raw(digest('opuser2 ODHOST2'))), 'Second host');

INSERT INTO SIEBELODHOSTSTATUS VALUES ('ODHOST1', 'Done', 'Y', 3, SYSDATE);
INSERT INTO SIEBELODHOSTSTATUS VALUES ('ODHOST2', 'Done', 'N', 5, SYSDATE);
INSERT INTO SIEBELOPHOSTSTATUS VALUES ('Done', SYSDATE - 1);

INSERT INTO SIEBELODSESSIONPOOL (SESSION_NUM, HOSTID, IS_LOCKED) VALUES (1, 'ODHOST1', 'N');
INSERT INTO SIEBELODSESSIONPOOL (SESSION_NUM, HOSTID, IS_LOCKED) VALUES (2, 'ODHOST1', 'N');
INSERT INTO SIEBELODSESSIONPOOL (SESSION_NUM, HOSTID, IS_LOCKED) VALUES (3, 'ODHOST2', 'N');
INSERT INTO SIEBELODSESSIONPOOL (SESSION_NUM, HOSTID, IS_LOCKED) VALUES (4, 'ODHOST2', 'N');

INSERT INTO siebelodbulkldcfg VALUES ('ODHOST1', 'Production', 100, 4, 'Ready');
INSERT INTO siebelodbulkldcfg VALUES ('ODHOST2', 'Staging', 50, 2, 'Ready');

INSERT INTO SIEBELBPELCONFIG VALUES ('op_sessionpool_max', 'all_hosts', '2');
INSERT INTO SIEBELBPELCONFIG VALUES ('op_sessionpool_growth_factor', 'all_hosts', '2');
INSERT INTO SIEBELBPELCONFIG VALUES ('odop_optyrevenue_user', 'all_hosts', 'revuser');
INSERT INTO SIEBELBPELCONFIG VALUES ('odop_optyrevenue_passwd', 'all_hosts',
  SIEBEL_CRYPT_TOOLKIT.ENCRYPT('revpass', UTL_RAW.cast_to_raw(digest('revuser all_hosts'))));
