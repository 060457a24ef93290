insert into t_hpfs_devconfig (fbusinesskey, fbusinessvalue) values ('sms_whitelist_enable', 'false')
insert into t_hpfs_devconfig (fbusinesskey, fbusinessvalue) values ('sms_whitelist_str', '')
