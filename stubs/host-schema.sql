-- Stand-in of the host platform: the host's tables that the reserve module reads and writes.
CREATE SEQUENCE IF NOT EXISTS t_bos_id_seq START WITH 100000;
CREATE TABLE IF NOT EXISTS t_bos_org (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_bos_entityobject (fid VARCHAR(50) PRIMARY KEY, fnumber VARCHAR(50), fmodeltype VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_sbs_billfieldmapping (fid BIGINT PRIMARY KEY, fsourcebill_id VARCHAR(50), ftargetobj VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_sbs_billfieldmapentry (fid BIGINT, ftargetfield VARCHAR(50), fsourcefield VARCHAR(50));
CREATE TABLE IF NOT EXISTS t_bal_check_repair (fid BIGINT PRIMARY KEY, ftaskno VARCHAR(50), ftasktype VARCHAR(10),
    foprange VARCHAR(10), fbal VARCHAR(50), freason VARCHAR(255), fcreater BIGINT, fcreatedate TIMESTAMP);
CREATE TABLE IF NOT EXISTS t_bal_check_repair_task (fid BIGINT PRIMARY KEY, fparenttask BIGINT, fstatus VARCHAR(1));
CREATE TABLE IF NOT EXISTS t_im_inv_realbalance_a (fid BIGINT PRIMARY KEY, flockbaseqty DECIMAL(23,10) DEFAULT 0,
    flockqty DECIMAL(23,10) DEFAULT 0, flockqty2nd DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_bos_log (fid BIGINT PRIMARY KEY, fuser BIGINT, fform VARCHAR(50), fopname VARCHAR(100),
    fopdescription VARCHAR(500));
