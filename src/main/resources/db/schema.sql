create table t_hom_config (
    fid bigint auto_increment primary key,
    fbusinesskey varchar(100) not null,
    fbusinessvalue varchar(2000)
);
create table t_hpfs_devconfig (
    fbusinesskey varchar(100) primary key,
    fbusinessvalue varchar(2000)
);
