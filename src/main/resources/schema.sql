-- The reserve module's tables. Aggregate dimensions: org, material, warehouse, lot (records: s_<dim>).
CREATE TABLE IF NOT EXISTS t_msmod_reserveaggregate_a (fid BIGINT PRIMARY KEY, forg BIGINT, fmaterial BIGINT,
    fwarehouse BIGINT, flot VARCHAR(50), flockbaseqty DECIMAL(23,10) DEFAULT 0, flockqty DECIMAL(23,10) DEFAULT 0,
    flockqty2nd DECIMAL(23,10) DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_msmod_reserverecord (fid BIGINT PRIMARY KEY, fs_org BIGINT, fs_material BIGINT,
    fs_warehouse BIGINT, fs_lot VARCHAR(50), fbase_qty DECIMAL(23,10) DEFAULT 0, fqty DECIMAL(23,10) DEFAULT 0,
    fqty2nd DECIMAL(23,10) DEFAULT 0, fbal_id BIGINT DEFAULT 0, fispredict BOOLEAN DEFAULT FALSE,
    faggregateid BIGINT DEFAULT 0);
CREATE TABLE IF NOT EXISTS t_msmod_reservelog (fid BIGINT PRIMARY KEY, fcreater BIGINT, fcreatedate TIMESTAMP,
    fmsg VARCHAR(250), fmsg_tag VARCHAR(4000));
CREATE TABLE IF NOT EXISTS t_msmod_reserveaggcfg (fid BIGINT PRIMARY KEY, faggregatefield VARCHAR(255),
    ftaskid BIGINT DEFAULT 0, ftaskno VARCHAR(50), fisinit VARCHAR(1) DEFAULT '0', fqtyinitstatus VARCHAR(1) DEFAULT '0',
    freserveinitstatus VARCHAR(1) DEFAULT '0');
CREATE TABLE IF NOT EXISTS t_msmod_reservescheme (fid BIGINT PRIMARY KEY, fnumber VARCHAR(50), fname VARCHAR(100));
CREATE TABLE IF NOT EXISTS t_msmod_schorg (fid BIGINT, forgid BIGINT, fisincludesuborg BOOLEAN DEFAULT FALSE, fseq INT);
