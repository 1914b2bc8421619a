-- Host platform stand-in: the host's own data, put into a new host database.
insert into t_meta_bizcloud (fid, fnumber) values ('HOSTCLOUD001', 'bos');
insert into t_meta_bizcloud_l (fpkid, fid, flocaleid, fname) values ('HOSTCLOUD001_L', 'HOSTCLOUD001', 'zh_CN', '平台');
insert into t_meta_bizapp (fid, fnumber, fbizcloudid, fisv) values ('HOSTAPP00001', 'bos', 'HOSTCLOUD001', 'kingdee');
insert into t_meta_bizapp_l (fpkid, fid, flocaleid, fname) values ('HOSTAPP00001_L', 'HOSTAPP00001', 'zh_CN', '平台');
insert into t_meta_bizunit (fid, fnumber, fbizappid) values ('HOSTUNIT0001', 'bos_default', 'HOSTAPP00001');
insert into t_meta_industry (fid, fnumber) values ('0', 'general');
insert into t_meta_industry_l (fpkid, fid, flocaleid, fname) values ('0_L', '0', 'zh_CN', '通用');
