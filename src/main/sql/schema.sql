-- Tables, views and functions of the restaurant's database that the app reads and writes.

create table empresas (
    emp_001 integer primary key,
    numero_comanda_inicio integer,
    numero_comanda_fim integer
);

create table desc_tamanho_material (
    id_empresa integer primary key,
    tamanho_p varchar(30),
    tamanho_m varchar(30),
    tamanho_g varchar(30),
    tamanho_gg varchar(30),
    tamanho_extra varchar(30)
);

create table usuarios (
    usu_001 integer primary key,
    usu_002 varchar(60),
    usu_003 varchar(30),
    usu_004 varchar(30),
    sit_001 integer
);

create table caixa (
    id_caixa integer primary key,
    id_empresa integer,
    id_usuario integer,
    id_situacao integer,
    data_abertura date,
    hora_abertura time
);

create table mesa (
    mes_001 integer,
    emp_001 integer,
    mes_002 varchar(40),
    mes_003 integer,
    sit_001 integer,
    nome_reserva varchar(100),
    telefone_reserva varchar(100),
    data_reserva date,
    hora_reserva time,
    primary key (emp_001, mes_001)
);

create table venda (
    ven_001 integer,
    emp_001 integer,
    ven_002 integer,
    ven_004 timestamp,
    ven_009 numeric(12,2),
    ven_015 integer,
    ven_023 varchar(1),
    ven_024 varchar(1),
    ven_025 integer,
    ven_026 integer,
    ven_027 varchar(100),
    ven_029 integer,
    cli_001 integer,
    sit_001 integer,
    dat_001_1 timestamp,
    dat_001_2 timestamp,
    usu_001_1 integer,
    usu_001_2 integer,
    id_caixa_abertura integer,
    terminal_abertura varchar(60),
    imprimir_prefechamento_mobile boolean,
    nro_pessoas integer,
    nro_couvert_m integer,
    nro_couvert_f integer,
    tx_servico boolean,
    cpf_cliente varchar(14),
    primary key (emp_001, ven_001)
);

create table venda_pag_antecipado (
    id_venda integer,
    id_empresa integer,
    valor numeric(12,2)
);

create table unidades (
    uni_001 integer,
    emp_001 integer,
    uni_003 varchar(10),
    primary key (emp_001, uni_001)
);

create table categoria (
    cat_001 integer,
    emp_001 integer,
    cat_002 varchar(60),
    sit_001 integer,
    primary key (emp_001, cat_001)
);

create table materiais (
    mat_001 integer,
    emp_001 integer,
    mat_003 varchar(100),
    mat_004 varchar(20),
    mat_008 numeric(12,2),
    mat_021 integer,
    uni_001 integer,
    cat_001 integer,
    sit_001 integer,
    valor_tabela2 numeric(12,2),
    b_venda_tamanho boolean default false,
    tamanho_padrao varchar(10),
    valor_tam_p numeric(12,2),
    valor_tam_m numeric(12,2),
    valor_tam_g numeric(12,2),
    valor_tam_gg numeric(12,2),
    valor_tam_extra numeric(12,2),
    hh_ativar boolean default false,
    hh_tipo_mesa boolean default false,
    hh_tipo_comanda boolean default false,
    hh_inicial time,
    hh_final time,
    hh_valor numeric(12,2),
    hh_dia_dom boolean default false,
    hh_dia_seg boolean default false,
    hh_dia_ter boolean default false,
    hh_dia_qua boolean default false,
    hh_dia_qui boolean default false,
    hh_dia_sex boolean default false,
    hh_dia_sab boolean default false,
    primary key (emp_001, mat_001)
);

create table opcional (
    id_opcional integer,
    id_empresa integer,
    descricao varchar(60),
    valor numeric(12,2),
    tipo integer,
    id_situacao integer,
    primary key (id_empresa, id_opcional)
);

create table materiais_opcional (
    id_material integer,
    id_empresa integer,
    id_opcional integer,
    qtde integer,
    primary key (id_empresa, id_material, id_opcional)
);

create table vendaitem (
    ven_001 integer,
    emp_001 integer,
    ite_001 integer,
    mat_001 integer,
    ite_002 numeric(12,3),
    ite_003 numeric(12,2),
    ite_005 numeric(12,2),
    ite_006 varchar(200),
    ite_008 varchar(1),
    ite_011 varchar(1),
    ite_012 varchar(1),
    ite_013 integer,
    sit_001 integer,
    gar_001 integer,
    data_hora_lancamento timestamp,
    desconto numeric(12,2),
    acrescimo numeric(12,2),
    tamanho varchar(10),
    b_venda_tamanho boolean,
    item_fracionado integer,
    quantidade_impressao numeric(12,3),
    numero_pedido integer,
    b_entregue boolean default false,
    b_producao boolean default true,
    primary key (emp_001, ven_001, ite_001)
);

create table vendaitemopcional (
    id_venda integer,
    id_empresa integer,
    id_vendaitem integer,
    id_opcional integer,
    qtde integer
);

create function fn_calcula_total_venda(p_venda integer, p_empresa integer) returns numeric as $$
    update venda set ven_009 = (select coalesce(sum(ite_005), 0) from vendaitem
            where ven_001 = p_venda and emp_001 = p_empresa and sit_001 not in (0, 1, 2, 3))
        where ven_001 = p_venda and emp_001 = p_empresa
        returning ven_009;
$$ language sql;

create function fn_situacoes(p_status integer) returns varchar as $$
    select case p_status
        when 1 then 'ENCERRADA'
        when 8 then 'ABERTA'
        when 15 then 'AGUARDANDO LIBERAÇÃO'
        when 19 then 'RESERVADA'
        when 21 then 'PRÉ-FECHADA'
    end;
$$ language sql;

create view pedido_pronto_nao_entregue as
    select distinct m.mes_003 as mesa
    from venda v
    join mesa m on m.emp_001 = v.emp_001 and m.mes_001 = v.ven_025
    join vendaitem vi on vi.emp_001 = v.emp_001 and vi.ven_001 = v.ven_001
    where v.sit_001 = 8 and not vi.b_producao and not vi.b_entregue;

create view lista_entrega as
    select vi.gar_001 as garcom,
        coalesce(m.mes_003, v.ven_026) as mesa,
        mat.mat_003 as produto,
        vi.ite_013 as local_pedido
    from vendaitem vi
    join venda v on v.emp_001 = vi.emp_001 and v.ven_001 = vi.ven_001
    left join mesa m on m.emp_001 = v.emp_001 and m.mes_001 = v.ven_025
    join materiais mat on mat.emp_001 = vi.emp_001 and mat.mat_001 = vi.mat_001
    where v.sit_001 = 8 and not vi.b_producao and not vi.b_entregue;
