-- Input rows for the example: orgs, a scheme with one org, the aggregate config and its field mapping,
-- aggregate rows, reserve records and balance rows.
RUNSCRIPT FROM 'stubs/host-schema.sql';
RUNSCRIPT FROM 'src/main/resources/schema.sql';
INSERT INTO t_bos_org VALUES (1, 'O1', 'Org 1'), (2, 'O2', 'Org 2'), (3, 'O3', 'Org 3');
INSERT INTO t_msmod_reservescheme VALUES (9, 'S9', 'Scheme 9');
INSERT INTO t_msmod_schorg VALUES (9, 1, TRUE, 0);
INSERT INTO t_msmod_reserveaggcfg (fid, faggregatefield) VALUES (1, 'org,material');
INSERT INTO t_sbs_billfieldmapping VALUES (1, 'msmod_reserveaggre', 'msmod_std_inv_field');
INSERT INTO t_sbs_billfieldmapentry VALUES (1, 'org', 'org'), (1, 'material', 'material');
INSERT INTO t_msmod_reserveaggregate_a (fid, forg, fmaterial, flockbaseqty) VALUES (10, 1, 1, 9), (11, 1, 2, 7);
INSERT INTO t_msmod_reserverecord (fid, fs_org, fs_material, fbase_qty, fqty, fqty2nd, fbal_id)
    VALUES (100, 1, 1, 2, 2, 2, 50), (101, 1, 1, 3, 3, 3, 50);
INSERT INTO t_im_inv_realbalance_a VALUES (50, 0, 0, 0), (51, 4, 4, 4);
